// Stand-in for the host's language contributions: file types, highlighters, completion, go to definition, commenters (fleet.frontend.lang).
package fleet.frontend.lang

import andel.text.Text
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.commenter.Commenter
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

/**
 * A [feature] a plug-in contributed for the documents of [language]: a [FileType], [Highlighter], [CompletionProvider],
 * [DefinitionProvider] or [Commenter].
 */
interface LanguageFeatureEntity : LegacyEntity {
  var language: String
  var feature: Any
}

fun ContributionScope.languageFeature(language: String, feature: Any) {
  new(LanguageFeatureEntity::class) {
    this.language = language
    this.feature = feature
  }
}

/** The first feature of kind [T] contributed for [language]. */
inline fun <reified T> languageFeature(language: String?): T? =
  byEntityType(LanguageFeatureEntity::class).firstOrNull { it.language == language && it.feature is T }?.feature as T?

/** The files named `*.extension` are documents of the language it is contributed for. */
data class FileType(val extension: String)

fun languageOfFile(name: String): String? =
  byEntityType(LanguageFeatureEntity::class).firstOrNull { (it.feature as? FileType)?.extension == name.substringAfterLast('.') }?.language

/** Highlights a document: [parse] reads its text, [highlight] gives each token of the tree its key, or none. */
class Highlighter(val parse: (CharSequence) -> SyntaxNode, val highlight: (SyntaxNode) -> TextAttributesKey?)

data class Highlight(val start: Long, val end: Long, val key: TextAttributesKey)

fun highlights(document: DocumentEntity): List<Highlight> {
  val highlighter = languageFeature<Highlighter>(document.languageId) ?: return emptyList()
  fun leaves(node: SyntaxNode): List<SyntaxNode> = if (node.isLeaf) listOf(node) else node.childList().flatMap(::leaves)
  return leaves(highlighter.parse(document.text.charSequence())).mapNotNull { leaf ->
    highlighter.highlight(leaf)?.let { Highlight(leaf.startOffset, leaf.endOffset, it) }
  }
}

/** The items that may be written at a caret, replacing the text from [start] to [end] (excluded). */
class Completion(val items: List<String>, val start: Long, val end: Long)

fun interface CompletionProvider {
  suspend fun complete(document: DocumentEntity, offset: Long): Completion
}

/** A declaration that go to definition found: its name's range; not [exact] when it is only a candidate. */
data class DefinitionTarget(val start: Long, val end: Long, val exact: Boolean)

fun interface DefinitionProvider {
  suspend fun definitions(document: DocumentEntity, offset: Long): List<DefinitionTarget>
}

/**
 * Toggles a line comment on the line starting at [lineStart] with the commenter of the document's language: takes the
 * prefix (and a space after it) away when the line starts with it, else writes it before the line's first character.
 * Returns the new line, or null when the language has no line comments.
 */
fun toggleLineComment(document: DocumentEntity, lineStart: Int): String? {
  val prefix = languageFeature<Commenter<*>>(document.languageId)?.lineCommentPrefix ?: return null
  val text = document.text.toString()
  val end = text.indexOf('\n', lineStart).let { if (it < 0) text.length else it }
  val line = text.substring(lineStart, end)
  val indent = line.length - line.trimStart().length
  val body = line.substring(indent)
  val newLine = line.take(indent) + if (body.startsWith(prefix)) body.removePrefix(prefix).removePrefix(" ") else "$prefix $body"
  document.text = Text(text.replaceRange(lineStart, end, newLine))
  return newLine
}
