package fleet.plugins.dotnet.frontend.features.proj

import andel.text.Text
import fleet.api.workspace.document.VersionedOperation
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.language.xml.CompletionSelection
import fleet.language.xml.parseXml

/**
 * A change of a project file and where the caret goes after it.
 */
data class MsProjDiffAndPosition(val fileOperation: VersionedOperation, val cursor: Long)

/**
 * How to insert lines into a tag: [prefix] + the lines joined with a line break and [indent] + [suffix] at [offset].
 */
data class TagInsertParams(val prefix: String, val suffix: String, val indent: String, val offset: Long)

fun getRoot(document: DocumentEntity): SyntaxNode? = parseXml(document.text.charSequence())

fun getRoot(editor: EditorEntity): SyntaxNode? = getRoot(editor.document)

/**
 * Where [tag] takes new content: at the caret of [selection] when it is in the tag's content, else on a line of its
 * own after the last child, indented like the children (one level below the tag when it has none). Null for a tag
 * without an end tag.
 */
fun getTagInsertParams(tag: SyntaxNode, text: Text, selection: CompletionSelection): TagInsertParams? {
  val chars = text.charSequence()
  fun indentAt(offset: Long): String = chars.substring(chars.lastIndexOf('\n', offset.toInt() - 1) + 1).takeWhile { it == ' ' || it == '\t' }
  val contentStart = tag.childList().firstOrNull { it.type == XmlElementType.XML_TAG_END }?.endOffset ?: return null
  val contentEnd = tag.childList().firstOrNull { it.type == XmlElementType.XML_END_TAG_START }?.startOffset ?: return null
  if (selection.caretOffset in contentStart..contentEnd) {
    return TagInsertParams("", "", indentAt(selection.caretOffset), selection.caretOffset)
  }
  val last = tag.childList().lastOrNull { it.type == XmlElementType.XML_TAG || it.type == XmlElementType.XML_COMMENT }
  val tagIndent = indentAt(tag.startOffset)
  val indent = last?.let { indentAt(it.startOffset) }?.takeIf { it.length > tagIndent.length } ?: "$tagIndent  "
  val offset = last?.endOffset ?: contentStart
  val suffix = if (chars.subSequence(offset.toInt(), contentEnd.toInt()).contains('\n')) "" else "\n$tagIndent"
  return TagInsertParams("\n$indent", suffix, indent, offset)
}

/**
 * [template] without its first [marker], and the marker's offset in it (the end when it has none).
 */
fun getTextAndOffset(template: String, marker: String): Pair<String, Long> {
  val offset = template.indexOf(marker)
  return if (offset < 0) template to template.length.toLong() else template.removeRange(offset, offset + marker.length) to offset.toLong()
}

/**
 * The `Include` of a project reference from the project file [parentProjectPath] to [childProjectPath] (both as path
 * names from the root): relative to the parent's folder, with `\` between names as MSBuild writes them.
 */
fun getMsProjReferencePath(parentProjectPath: List<String>, childProjectPath: List<String>): String {
  val parentDir = parentProjectPath.dropLast(1)
  val common = parentDir.zip(childProjectPath).takeWhile { (a, b) -> a == b }.size
  return (List(parentDir.size - common) { ".." } + childProjectPath.drop(common)).joinToString("\\")
}

/**
 * The root that the .NET backend serves among [roots].
 */
fun getPrimaryDotnetProjectRoot(roots: List<SharedProjectRootEntity>): SharedProjectRootEntity? =
  roots.firstOrNull { it.tag.label == "resharper-content-root" }
