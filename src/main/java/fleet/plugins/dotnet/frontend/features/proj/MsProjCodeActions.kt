/*
 * Builds quick-fix actions that edit an MSBuild project's XML, either deleting one
 * PackageReference or ProjectReference item or inserting a reference template with the caret
 * placed for completion. Both paths locate the Project tag under the parsed root and search its
 * ItemGroup children. Removal deletes the single matching item along with the whitespace before
 * it. Addition inserts into the first ItemGroup, or into a new ItemGroup when none exists.
 * Internal failures return null, and each public entry point turns that null into an editor hint.
 */
package fleet.plugins.dotnet.frontend.features.proj

import andel.text.deleteOperation
import andel.text.insertOperation
import fleet.api.FileDescriptor
import fleet.api.SourcePosition
import fleet.api.SourceRange
import fleet.api.codeinsight.GlobalDiff
import fleet.api.workspace.document.VersionedOperation
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.common.document.location
import fleet.common.document.toVersioned
import fleet.common.document.uid
import fleet.language.xml.xmlFistTag
import fleet.language.xml.xmlTagAttributeValue
import fleet.language.xml.xmlTags
import fleet.protocol.code.daemon.DaemonApi
import fleet.language.xml.CompletionSelection

object MsProjCodeActions {
  suspend fun removeNugetPackage(document: DocumentEntity, name: String): List<DaemonApi.QuickFixResponseAction> =
    removeReference(document, "PackageReference", name)
      ?: listOf(DaemonApi.EditorHint("Unable to remove package reference", true))

  suspend fun removeProjectReference(
    document: DocumentEntity,
    parentProjectPath: List<String>,
    childProjectPath: List<String>,
  ): List<DaemonApi.QuickFixResponseAction> {
    // The computed path is compared verbatim against each ProjectReference's Include attribute.
    val key = getMsProjReferencePath(parentProjectPath, childProjectPath)
    return removeReference(document, "ProjectReference", key)
      ?: listOf(DaemonApi.EditorHint("Unable to remove project reference", true))
  }

  private suspend fun removeReference(
    document: DocumentEntity,
    tagName: String,
    includeKey: String,
  ): List<DaemonApi.QuickFixResponseAction>? {
    val root = getRoot(document)
    val projectRoot = root?.firstChild()?.let { xmlFistTag(it, "Project") }
    if (projectRoot == null) {
      return null
    }
    // Matching is exact string equality on Include, across every ItemGroup directly under Project.
    val toRemove =
      xmlTags(projectRoot, "ItemGroup")
        .flatMap { itemGroup -> xmlTags(itemGroup, tagName) }
        .filter { xmlTagAttributeValue(it, "Include") == includeKey }
    // Both zero matches and duplicates (the same Include listed in two ItemGroups) return null, so
    // nothing is deleted unless exactly one item matches.
    if (toRemove.count() != 1) {
      return null
    }
    return listOf(
      DaemonApi.ApplyDiffAction(GlobalDiff.documentChange(document.uid, removeElement(toRemove.first(), document)))
    )
  }

  suspend fun createAddProjectReferenceCodeActions(
    document: DocumentEntity
  ): List<DaemonApi.QuickFixResponseAction> =
    createAddReferenceActions(document, addProjectReferenceTemplate)
      ?: listOf(DaemonApi.EditorHint("Unable to add project reference", true))

  suspend fun createAddPackageReferenceCodeActions(
    document: DocumentEntity
  ): List<DaemonApi.QuickFixResponseAction> =
    createAddReferenceActions(document, addPackageReferenceWithWildCardTemplate)
      ?: listOf(DaemonApi.EditorHint("Unable to add package reference", true))

  private suspend fun createAddReferenceActions(
    document: DocumentEntity,
    template: String,
  ): List<DaemonApi.QuickFixResponseAction>? {
    val diffAndPosition = getAddReferenceDiff(document, template) ?: return null
    val caretSelection = SourceRange(SourcePosition(document.location as FileDescriptor, diffAndPosition.cursor))

    // The diff is applied first, so the navigation, caret and completion actions act on the
    // inserted text at the computed cursor offset.
    return listOf(
      DaemonApi.ApplyDiffAction(GlobalDiff.documentChange(document.uid, diffAndPosition.fileOperation)),
      DaemonApi.NavigateAction(caretSelection),
      DaemonApi.SetCaretSelection(caretSelection),
      DaemonApi.InvokeCompletion,
    )
  }

  private suspend fun getAddReferenceDiff(document: DocumentEntity, template: String): MsProjDiffAndPosition? {
    val root = getRoot(document)
    val projectRoot = root?.firstChild()?.let { xmlFistTag(it, "Project") }
    if (projectRoot == null) {
      return null
    }
    // Only the first ItemGroup receives the template; otherwise the template is wrapped in a fresh
    // ItemGroup placed inside Project.
    val itemGroup = xmlFistTag(projectRoot, "ItemGroup")
    if (itemGroup == null) {
      return insertContentIntoMultilineTag(document, projectRoot, """
          <ItemGroup>
            $template
          </ItemGroup>
        """.trimIndent())
    }
    return insertContentIntoMultilineTag(document, itemGroup, template)
  }

  private fun insertContentIntoMultilineTag(
    document: DocumentEntity,
    parentTag: SyntaxNode,
    template: String,
  ): MsProjDiffAndPosition? {
    // A null result here propagates up through getAddReferenceDiff, so the caller shows the
    // "Unable to add" hint.
    val insertParams = getTagInsertParams(parentTag, document.text, CompletionSelection("", 0L, 0L, 0L))
    if (insertParams == null) {
      return null
    }
    val (prefix, suffix, indent, offset) = insertParams

    val templateLines = template.lines()
    // Lines after the first are prefixed with the parent's indent. For example, with indent "  ",
    // the lines ["<ItemGroup>", "  X", "</ItemGroup>"] become "<ItemGroup>\n    X\n
    // </ItemGroup>".
    val formattedTemplate = if (templateLines.size > 1) {
      templateLines.joinToString("\n$indent")
    } else {
      template
    }

    // split the caret marker from the text to insert
    val editTemplate = "$prefix$formattedTemplate$suffix"
    // templateCaretPosition is relative to textToInsert, so it only becomes a document position
    // once offset is added below.
    val (textToInsert, templateCaretPosition) = getTextAndOffset(
      editTemplate,
      "<caret>",
    )

    val diff = document.text.insertOperation(offset, textToInsert).toVersioned(document)
    // For example, an insertion offset of 500 with the marker 12 characters into the text puts the
    // caret at 512.
    return MsProjDiffAndPosition(diff, offset + templateCaretPosition)
  }

  private fun removeElement(element: SyntaxNode, document: DocumentEntity): VersionedOperation {
    var startOffset = element.startOffset
    var count = 0
    val text = document.text.charSequence()
    // Walks back over the newline and indentation before the element, stopping at offset 0, so
    // deleting the tag leaves no blank line. Whitespace after the element is kept. For example, a
    // tag starting at 20 preceded by "\n    " deletes from 15.
    while (0L < startOffset && text[(startOffset - 1).toInt()].isWhitespace()) {
      count++
      startOffset--
    }
    return document.text.deleteOperation(element.startOffset - count, element.endOffset).toVersioned(document)
  }
}
