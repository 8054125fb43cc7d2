/*
 * Supplies completion values for MSBuild project files: language versions, target frameworks
 * (single or ';'-separated), package names and versions, and project references. Every handler
 * reaches MsBuildProjectCompletionService through withMsBuildProjectCompletionService, which
 * yields null when no file address, service or attached response is available. On null, the
 * language-version and framework lookups fall back to the built-in lists below, and the other
 * handlers return noXmlCompletion. Package handlers stream batched channel results as a buffered
 * flow, while the rest map a plain list through notFilteredXmlCompletionResult. Package-name items
 * read the tag's Version attribute, and version items read its Include attribute.
 */
package fleet.plugins.dotnet.frontend.features.proj

import andel.text.TextRange

import com.jetbrains.rhizomedb.byEntityType

import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.SourceRange
import fleet.api.codeinsight.FileTypesProtocolIcons
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.EditorEntity
import fleet.common.document.location
import fleet.common.document.locationFileAddress
import fleet.common.services.getProjectRoots
import fleet.common.services.singleService
import fleet.kernel.withEntities
import fleet.language.xml.*
import fleet.plugins.dotnet.common.*
import fleet.plugins.dotnet.common.api.AddReferenceItemStatus
import fleet.plugins.dotnet.common.api.FrameworkItem
import fleet.plugins.dotnet.common.api.LangVersionItem
import fleet.plugins.dotnet.common.api.MsBuildProjectCompletionResponse
import fleet.plugins.dotnet.common.services.MsBuildProjectCompletionService
import fleet.protocol.code.completion.CompletionItem
import fleet.protocol.code.daemon.DaemonApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Fallback used by getLangVersions when the service gives no answer; entries run newest first, and
 * defaultLangLevel depends on that order.
 */
private val frontendLangVersions = listOf(LangVersionItem("12", "C# 12"),
                                          LangVersionItem("11", "C# 11"),
                                          LangVersionItem("10", "C# 10"),
                                          LangVersionItem("9", "C# 9"),
                                          LangVersionItem("8", "C# 8"),
                                          LangVersionItem("7.3", "C# 7.3"),
                                          LangVersionItem("7.2", "C# 7.2"),
                                          LangVersionItem("7.1", "C# 7.1"),
                                          LangVersionItem("6", "C# 6"),
                                          LangVersionItem("5", "C# 5"),
                                          LangVersionItem("4", "C# 4"),
                                          LangVersionItem("3", "C# 3"),
                                          LangVersionItem("ISO-2", "C# 2"),
                                          LangVersionItem("ISO-1", "C# 1"),
                                          LangVersionItem("default", ""),
                                          LangVersionItem("latest", ""),
                                          LangVersionItem("latestmajor", ""),
                                          LangVersionItem("preview", ""))

/**
 * Resolves to "12", the first entry of the fallback list, not to anything the service reports.
 */
val defaultLangLevel: String = frontendLangVersions.first().languageId

/**
 * Fallback used by getTargetFrameworkVersions when the service gives no answer.
 */
private val frontendTargetFrameworks = listOf(FrameworkItem("net7.0"),
                                              FrameworkItem("net6.0"),
                                              FrameworkItem("net5.0"),
                                              FrameworkItem("netstandard2.1"),
                                              FrameworkItem("netstandard2.0"),
                                              FrameworkItem("netstandard1.7"),
                                              FrameworkItem("netstandard1.6"),
                                              FrameworkItem("netstandard1.5"),
                                              FrameworkItem("netstandard1.4"),
                                              FrameworkItem("netstandard1.3"),
                                              FrameworkItem("netstandard1.2"),
                                              FrameworkItem("netstandard1.1"),
                                              FrameworkItem("netstandard1.0"))

/**
 * A null result (no address, no service, or a detached project in the rootless case) selects the
 * built-in list instead.
 */
suspend fun getLangVersions(editor: EditorEntity): List<LangVersionItem> =
  withMsBuildProjectCompletionService(editor) { service, filePath ->
    service.getAvailableProjectLanguageVersions(filePath)
  } ?: frontendLangVersions

suspend fun getTargetFrameworkVersions(editor: EditorEntity): List<FrameworkItem> =
  withMsBuildProjectCompletionService(editor) { service, filePath ->
    service.getAvailableTargetFrameworks(filePath)
  } ?: frontendTargetFrameworks

/**
 * Every item replaces the whole completion prefix, so its length and the final insertion both come
 * from selection.completionPrefix.
 */
suspend fun langVersionDataSmartHandler(editor: EditorEntity,
                                        selection: CompletionSelection): XmlCompletionResult =
  getLangVersions(editor).map { item ->
    completionItem(
      name = item.languageId,
      length = selection.completionPrefix.length,
      baseMatchingScore = dummyMatchingScore(item.languageId, selection.text),
      description = item.description,
      finalInsertion = selection.completionPrefix
    )
  }.notFilteredXmlCompletionResult()

suspend fun singleTargetFrameworkDataSmartHandler(editor: EditorEntity,
                                                  selection: CompletionSelection): XmlCompletionResult =
  getTargetFrameworkVersions(editor).map { framework ->
    completionItem(
      name = framework.frameworkId,
      length = selection.completionPrefix.length,
      finalInsertion = selection.completionPrefix
    )
  }.notFilteredXmlCompletionResult()

suspend fun multipleTargetFrameworkDataSmartHandler(editor: EditorEntity,
                                                    selection: CompletionSelection): XmlCompletionResult {
  val targetFrameworkItems = getTargetFrameworkVersions(editor)
  // Any ';' means the attribute holds several frameworks and only the entry under the caret may be
  // replaced.
  val semicolonCount = selection.text.count { it == ';' }
  val prefix = selection.completionPrefix

  when {
    // Only one entry is completed with the plain completion prefix.
    semicolonCount == 0 ->
      return targetFrameworkItems.map { framework ->
        completionItem(
          name = framework.frameworkId,
          length = prefix.length,
          finalInsertion = prefix
        )
      }.notFilteredXmlCompletionResult()

    else -> {
      // Locate the start of the ';'-separated entry containing the caret
      var currentOffset = selection.startOffset
      // Ends as the offset just after the last ';' before the caret, or the selection start if
      // there is none.
      var previousEndPosition = selection.startOffset
      for (index in selection.text.indices) {
        if (selection.text[index] == ';') {
          // A ';' at or after the caret ends the current entry; currentOffset then stays at that
          // ';'. Otherwise the loop runs out and currentOffset ends at startOffset plus the text
          // length.
          if (index + selection.startOffset >= selection.caretOffset) {
            break
          }
          previousEndPosition = currentOffset + 1
        }
        currentOffset += 1
      }
      // Example: startOffset 10, text "net6.0;net", caret 20 gives previousEndPosition 17 and
      // length 3, so only "net" is replaced. The entry's end offset is passed on as well.
      return targetFrameworkItems.map { framework ->
        completionItem(
          name = framework.frameworkId,
          length = (selection.caretOffset - previousEndPosition).toInt(),
          finalInsertion = prefix
        )
      }.notFilteredXmlCompletionResult(currentOffset)
    }
  }
}

suspend fun packageReferenceIncludeAttributeSmartHandler(editor: EditorEntity,
                                                         selection: CompletionSelection): XmlCompletionResult {
  // The typed text is sent as the search term; a null answer ends completion with no items.
  val packages = withMsBuildProjectCompletionService(editor) { service, filePath ->
    service.getPackages(filePath, selection.text)
  } ?: return noXmlCompletion
  // Finds the tag around the caret and its Version attribute; the result decides how
  // toPackageCompletionItem edits the text.
  val versionAttribute = getRoot(editor)
    ?.leafByOffset(selection.caretOffset)
    ?.let { leaf -> leaf.xmlIncludingTagNode() }
    ?.let { xmlTag -> xmlTag.xmlAttribute("Version") }

  // flatMapConcat keeps batches in arrival order, and buffer lets later batches be read while
  // earlier items are consumed.
  val resultFlow = packages.channel.toFlow().flatMapConcat { batch ->
    batch.items.map {
      toPackageCompletionItem(it, selection, editor, versionAttribute)
    }.asFlow()
  }
  return XmlCompletionResult(resultFlow.buffer())
}

fun toPackageCompletionItem(name: String,
                            selection: CompletionSelection,
                            editor: EditorEntity,
                            versionAttribute: SyntaxNode?): CompletionItem =
  if (versionAttribute == null) {
    // With no Version attribute, the item inserts the name, closes the Include value, opens a
    // Version attribute and places the caret inside it. Completion is then invoked again to offer
    // versions.
    codeActionCompletion(
      name,
      buildString {
        append(name)
        append("\" Version=\"")
        append(caret)
      },
      selection.completionPrefix.length,
      FileTypesProtocolIcons.nuget,
      finalInsertion = selection.completionPrefix,
      actions = listOf(
        DaemonApi.InvokeCompletion
      )
    )
  } else {
    // A present Version attribute with a value node selects between the empty-value and
    // filled-value edits; without a value node a plain item is used.
    val valueNode = xmlAttributeValueNode(versionAttribute)
    if (valueNode != null) {
      val xmlAttributeValue = xmlAttributeValueText(versionAttribute)
      // A null value text also falls through to the filled-value branch.
      if (xmlAttributeValue?.length == 0) {
        // The start delimiter is required (!! throws otherwise); its end offset is where the value
        // text begins.
        val startPrefixOffset = valueNode.findFirstChild {
          it.type == XmlElementType.XML_ATTRIBUTE_VALUE_START_DELIMITER
        }!!.endOffset
        codeActionCompletion(
          name,
          name,
          selection.completionPrefix.length,
          FileTypesProtocolIcons.nuget,
          if (startPrefixOffset > selection.caretOffset) {
            // Example: value start 40, caret 30, name "Foo" gives 13. When the caret is at or past
            // the value start, the result is zero or negative and the name length is not added.
            startPrefixOffset - selection.caretOffset + name.length
          }
          else {
            startPrefixOffset - selection.caretOffset
          },
          "",
          selection.completionPrefix,
          0L,
          listOf(
            DaemonApi.InvokeCompletion
          )
        )
      }
      else {
        // Both delimiters are required here (!! throws otherwise); the range between them is the
        // current version text.
        val startPrefixOffset = valueNode.findFirstChild {
          it.type == XmlElementType.XML_ATTRIBUTE_VALUE_START_DELIMITER
        }!!.endOffset
        val endOfAttributeValueOffset = valueNode.findFirstChild {
          it.type == XmlElementType.XML_ATTRIBUTE_VALUE_END_DELIMITER
        }!!.startOffset
        // The existing version is turned into a range in the editor's file so that the actions
        // below can target it.
        val attributeValueRange = packageCompletionSourceRange(
          from = startPrefixOffset,
          to = endOfAttributeValueOffset,
          editor = editor)
        // After inserting the name, the editor moves to the old version, selects it and reopens
        // completion, so the next choice replaces it.
        codeActionCompletion(
          name,
          name,
          selection.completionPrefix.length,
          FileTypesProtocolIcons.nuget,
          0L,
          "",
          selection.completionPrefix,
          0L,
          listOf(
            DaemonApi.NavigateAction(attributeValueRange),
            DaemonApi.SetCaretSelection(attributeValueRange),
            DaemonApi.InvokeCompletion
          )
        )
      }
    }
    else {
      // Without a value node, the item replaces the full selection text rather than only the
      // completion prefix.
      completionItem(
        name = name,
        length = selection.length,
        icon = FileTypesProtocolIcons.nuget,
        finalInsertion = selection.text
      )
    }
  }

suspend fun packageVersionAttributeSmartHandler(editor: EditorEntity,
                                                selection: CompletionSelection): XmlCompletionResult {
  // The package is taken from the Include attribute of the same tag; without it no versions are
  // requested.
  val packageName = getRoot(editor)
    ?.leafByOffset(selection.caretOffset)
    ?.let { leaf -> leaf.xmlIncludingTagNode() }
    ?.let { xmlTag -> xmlTag.xmlTagAttributeValue("Include") }
    ?: return noXmlCompletion

  val versions = withMsBuildProjectCompletionService(editor) { service, filePath ->
    service.getPackageVersions(filePath, packageName)
  } ?: return noXmlCompletion

  // The priority from versionMatchingScore ranks higher and better-matching versions first;
  // prerelease entries are also labelled.
  val resultFlow = versions.channel.toFlow().flatMapConcat { batch ->
    batch.items.map { item ->
      completionItem(
        name = item.version,
        length = selection.length,
        priority = versionMatchingScore(item.version, selection.text, item.isPrerelease),
        description = if (item.isPrerelease) "prerelease" else "",
        finalInsertion = selection.text
      )
    }.asFlow()
  }
  return XmlCompletionResult(resultFlow.buffer())
}

suspend fun projectReferenceIncludeAttributeSmartHandler(editor: EditorEntity,
                                                         selection: CompletionSelection): XmlCompletionResult {
  val availableReferences = withMsBuildProjectCompletionService(editor) { service, filePath ->
    service.getProjectReferences(filePath)
  } ?: return noXmlCompletion

  val actualSelectionPrefix = selection.completionPrefix

  // Angle brackets are stripped from the presentation before it is used as the item name; the path
  // is shown as the explanation.
  return availableReferences.map { reference ->
      completionItem(
        name = reference.presentation.replace("<", "").replace(">", ""),
        length = actualSelectionPrefix.length,
        priority = when(reference.status) {
          // Plain candidates get the lowest value (-1), existing libraries 0, and every other
          // status 1.
          AddReferenceItemStatus.None -> -1
          AddReferenceItemStatus.ExistingLibrary -> 0
          else -> 1
        },
        description = when(reference.status) {
          // This when has no else branch, so it must name every AddReferenceItemStatus value.
          AddReferenceItemStatus.None -> ""
          AddReferenceItemStatus.ExistingLibrary -> "Existing library"
          AddReferenceItemStatus.ProjectWillAddCircular -> "Circular"
          AddReferenceItemStatus.IncompatibleFramework -> "Incompatible"
          AddReferenceItemStatus.AlreadyAdded -> "Added"
          AddReferenceItemStatus.ReferenceToSelf -> "Self reference"
          AddReferenceItemStatus.Missing -> "Missing"
        },
        icon = if(reference.status == AddReferenceItemStatus.None) FileTypesProtocolIcons.dotnetProject else null,
        explanation = reference.path,
        finalInsertion = actualSelectionPrefix
      )
    }.notFilteredXmlCompletionResult()
}

private suspend fun <T> withMsBuildProjectCompletionService(editor: EditorEntity,
                                                            action: suspend CoroutineScope.(MsBuildProjectCompletionService, FileAddress) -> MsBuildProjectCompletionResponse<T>
): T? {
  // Editors whose documents have no file address get no service call at all.
  val address = editor.document.locationFileAddress ?: return null
  // With a primary .NET project root the service is looked up for that project; otherwise any
  // registered service is tried.
  val project = getPrimaryDotnetProjectRoot(editor.document.getProjectRoots())
  return withEntities(editor) {
    if (project == null) {
      // Without a primary project root, use any available service
      val service = byEntityType(MsBuildProjectCompletionService::class).firstOrNull()
                    ?: return@withEntities null
      // In the rootless case the answer counts only when the file is attached to a project;
      // otherwise null triggers the callers' fallbacks.
      val response = action(service, address)
      if (response.isProjectAttached) {
        response.value
      } else {
        null
      }
    }
    else {
      // Here the value is returned whatever its attached flag says.
      val service = singleService(MsBuildProjectCompletionService::class, project) ?: return@withEntities null
      action(service, address).value
    }
  }
}

/**
 * The cast throws if the document's location is not a FileDescriptor.
 */
private fun packageCompletionSourceRange(from: Long, to: Long, editor: EditorEntity): SourceRange =
  SourceRange(editor.document.location() as FileDescriptor, TextRange(from, to))

// Weighs the numeric version parts and how the version matches the typed text; negated for use as priority.
private fun versionMatchingScore(version: String,
                                 serverPrefix: String,
                                 isPrerelease: Boolean): Int {
  // Parts that do not parse as integers are dropped, e.g. "1.2.3-beta" yields [1, 2]. Any part
  // after the fifth is ignored.
  val splitVersionNumber = version.split('.').mapNotNull { it.toIntOrNull() }.toList()
  // Example: "6.0.1" scores 600000 + 0 + 1000 = 601000 before matching.
  var score = 0
  if (splitVersionNumber.size > 0)
    score = splitVersionNumber[0] * 100_000
  if (splitVersionNumber.size > 1)
    score += splitVersionNumber[1] * 10_000
  if (splitVersionNumber.size > 2)
    score += splitVersionNumber[2] * 1000
  if (splitVersionNumber.size > 3)
    score += splitVersionNumber[3] * 100
  if (splitVersionNumber.size > 4)
    score += splitVersionNumber[4] * 10

  when {
    // A prefix match doubles the score and any other substring match adds 1. An empty typed text
    // counts as a prefix match, so every score is doubled then.
    version.startsWith(serverPrefix) -> score *= 2
    version.contains(serverPrefix) -> score += 1
  }
  // A prerelease drops just below the release with the same numbers.
  if (isPrerelease)
    score -= 1
  // Negated so that higher, better-matching versions get a lower number in the priority field.
  return -score
}
