// Stand-in for the host's XML support (fleet.language.xml): completion that follows an XML schema.
package fleet.language.xml

import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE_END_DELIMITER
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN
import fleet.com.intellij.psi.xml.XmlElementType.XML_COMMENT
import fleet.com.intellij.psi.xml.XmlElementType.XML_EMPTY_ELEMENT_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_END_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_NAME
import fleet.com.intellij.psi.xml.XmlElementType.XML_START_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_TEXT
import fleet.com.intellij.psi.xml.XmlElementType.XML_WHITE_SPACE
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.EditorEntity
import fleet.protocol.code.completion.CompletionItem
import fleet.protocol.code.daemon.DaemonApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList

/** The caret marker in an item's text: the caret goes there once the item is inserted. */
const val caret = "<caret>"

/**
 * The text completion works in (a tag's name or content, an attribute's value) starting at [startOffset],
 * with the caret at [caretOffset] and the typed prefix the items replace starting at [prefixStartOffset].
 */
class CompletionSelection(val text: String, val startOffset: Long, val caretOffset: Long, val prefixStartOffset: Long) {
  val completionPrefix: String get() = text.substring((prefixStartOffset - startOffset).toInt(), length)

  /** The length of the text before the caret. */
  val length: Int get() = (caretOffset - startOffset).toInt()
}

/** Items as they come. [endOffset], when set, ends the replaced text after the caret; [filtered] items must match the typed text. */
class XmlCompletionResult(val items: Flow<CompletionItem>, val endOffset: Long? = null, val filtered: Boolean = true)

val noXmlCompletion = XmlCompletionResult(emptyFlow())

fun List<CompletionItem>.notFilteredXmlCompletionResult(endOffset: Long? = null) = XmlCompletionResult(asFlow(), endOffset, false)

/** 2 when [name] starts with [typed], 1 when it holds it, else 0; case is ignored. */
fun dummyMatchingScore(name: String, typed: String): Int = if (name.startsWith(typed, true)) 2 else if (name.contains(typed, true)) 1 else 0

fun completionItem(name: String, length: Int, baseMatchingScore: Int = 0, priority: Int = 0, description: String = "",
                   explanation: String? = null, icon: String? = null, finalInsertion: String = ""): CompletionItem =
  CompletionItem(name, name, length, priority, baseMatchingScore, description, explanation, icon, finalInsertion)

/** An item that inserts [insertText] (which may hold the [caret] marker) and then runs [actions]. */
fun codeActionCompletion(name: String, insertText: String, length: Int, icon: String? = null, caretShift: Long? = null,
                         description: String = "", finalInsertion: String = "", selectionLength: Long = 0L,
                         actions: List<DaemonApi.QuickFixResponseAction> = emptyList()): CompletionItem =
  CompletionItem(name, insertText, length, description = description, icon = icon, finalInsertion = finalInsertion,
                 caretShift = caretShift, selectionLength = selectionLength, actions = actions)

/** The items of a completion, best first; they replace the text up to [endOffset] after the caret. */
data class XmlCompletionList(val items: List<CompletionItem>, val endOffset: Long)

/**
 * Completion at [caretOffset] in [text] by [schema]: after `<` the child tags of the enclosing tag, in a start tag its
 * attributes, in an attribute value the attribute's handler, in a tag's content its listed values, its data handler
 * or, for a tag holding tags, the tag's handler.
 */
suspend fun xmlCompletion(schema: XmlSchemeBuilder, editor: EditorEntity, text: CharSequence, caretOffset: Long): XmlCompletionList {
  val none = XmlCompletionList(emptyList(), caretOffset)
  val root = parseXml(text)
  val before = root.leafByOffset(caretOffset - 1)?.takeIf { caretOffset > 0 } ?: return none
  val parent = before.parent() ?: return none
  // the typed prefix starts after the last blank or ';'
  fun selection(start: Long): CompletionSelection {
    val typed = text.substring(start.toInt(), caretOffset.toInt())
    return CompletionSelection(typed, start, caretOffset, start + typed.indexOfLast { it.isWhitespace() || it == ';' } + 1)
  }
  val result = when {
    before.type == XML_START_TAG_START || before.type == XML_NAME && before.prevSibling()?.type == XML_START_TAG_START -> {
      val sel = selection(parent.startOffset + 1)
      schemaOf(schema, parent.parent()).tags.keys.map { completionItem(it, sel.length, finalInsertion = sel.completionPrefix) }.asResult()
    }
    parent.type == XML_ATTRIBUTE_VALUE && before.type != XML_ATTRIBUTE_VALUE_END_DELIMITER -> {
      val start = parent.firstChild()!!.endOffset
      val value = parent.childList().firstOrNull { it.type == XML_ATTRIBUTE_VALUE_TOKEN }?.text?.toString() ?: ""
      val attribute = parent.parent()!!
      schemaOf(schema, attribute).attributes[attribute.firstChild()!!.text.toString()]
        ?.invoke(editor, CompletionSelection(value, start, caretOffset, start))
    }
    parent.type == XML_ATTRIBUTE && before.type == XML_NAME ||
    parent.type == XML_TAG && before.type == XML_WHITE_SPACE && generateSequence(before) { it.prevSibling() }.none { it.type == XML_TAG_END } -> {
      val tag = parent.xmlIncludingTagNode()!!
      val sel = selection(if (parent.type == XML_TAG) caretOffset else parent.startOffset)
      schemaOf(schema, tag).attributes.keys.filter { tag.xmlAttribute(it) == null }
        .map { codeActionCompletion(it, "$it=\"$caret\"", sel.length, finalInsertion = sel.completionPrefix) }.asResult()
    }
    else -> {
      val tag = when {
        parent.type == XML_TEXT || before.type == XML_COMMENT -> parent
        before.type == XML_TAG_END && generateSequence(before) { it.prevSibling() }.none { it.type == XML_END_TAG_START } -> parent
        before.type == XML_TAG_END || before.type == XML_EMPTY_ELEMENT_END -> parent.parent()
        else -> null
      }?.xmlIncludingTagNode() ?: return none
      val textNode = listOfNotNull(parent, root.leafByOffset(caretOffset)?.parent()).firstOrNull { it.type == XML_TEXT }
      val sel = selection(textNode?.startOffset ?: caretOffset)
      val content = CompletionSelection(text.substring(sel.startOffset.toInt(), (textNode?.endOffset ?: caretOffset).toInt()),
                                        sel.startOffset, caretOffset, sel.prefixStartOffset)
      val tagSchema = schemaOf(schema, tag)
      when {
        tagSchema.dataHandler != null -> tagSchema.dataHandler!!.invoke(editor, content)
        tagSchema.values != null -> tagSchema.values!!.map { completionItem(it, content.completionPrefix.length, finalInsertion = content.completionPrefix) }.asResult()
        else -> tagSchema.handler?.invoke(editor, content)
      }
    }
  } ?: return none
  val items = result.items.toList()
    .filter { !result.filtered || it.name.contains(it.finalInsertion, ignoreCase = true) }
    .sortedWith(compareBy({ it.priority }, { -it.matchingScore }))
  return XmlCompletionList(items, result.endOffset ?: caretOffset)
}

private fun List<CompletionItem>.asResult() = XmlCompletionResult(asFlow())

// the schema of [tag] (the root's for none), or an empty one when the schema does not know the tag
private fun schemaOf(schema: XmlSchemeBuilder, tag: SyntaxNode?): XmlSchemeBuilder =
  generateSequence(tag?.xmlIncludingTagNode()) { it.parent()?.xmlIncludingTagNode() }.toList().reversed()
    .fold(schema) { scheme, node -> scheme.tags[node.xmlTagName] ?: return XmlSchemeBuilder() }
