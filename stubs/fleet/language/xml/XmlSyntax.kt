// Stand-in for the host's XML support (fleet.language.xml): the XML syntax tree and its helpers.
package fleet.language.xml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE_END_DELIMITER
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE_START_DELIMITER
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN
import fleet.com.intellij.psi.xml.XmlElementType.XML_BAD_CHARACTER
import fleet.com.intellij.psi.xml.XmlElementType.XML_COMMENT
import fleet.com.intellij.psi.xml.XmlElementType.XML_DATA_CHARACTERS
import fleet.com.intellij.psi.xml.XmlElementType.XML_DOCUMENT
import fleet.com.intellij.psi.xml.XmlElementType.XML_EMPTY_ELEMENT_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_END_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_EQ
import fleet.com.intellij.psi.xml.XmlElementType.XML_FILE
import fleet.com.intellij.psi.xml.XmlElementType.XML_NAME
import fleet.com.intellij.psi.xml.XmlElementType.XML_START_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_TEXT
import fleet.com.intellij.psi.xml.XmlElementType.XML_WHITE_SPACE
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * The syntax tree of [text]: an XML_FILE holding an XML_DOCUMENT. Unfinished text parses too: a tag
 * without an end ends where its parent does, an end tag closes the open tag it names.
 */
fun parseXml(text: CharSequence): SyntaxNode = XmlParser(text).file()

private class XmlParser(val s: CharSequence) {
  var i = 0

  fun file(): SyntaxNode {
    val document = node(XML_DOCUMENT, 0, content(emptyList()))
    return SyntaxNode(XML_FILE, 0, s.length.toLong(), s, listOf(document))
  }

  fun leaf(type: IElementType, end: Int): SyntaxNode = SyntaxNode(type, i.toLong(), end.toLong(), s).also { i = end }

  fun node(type: IElementType, start: Int, children: List<SyntaxNode>) = SyntaxNode(type, start.toLong(), i.toLong(), s, children)

  fun scan(from: Int = i, accept: (Char) -> Boolean): Int {
    var j = from
    while (j < s.length && accept(s[j])) j++
    return j
  }

  fun isNameChar(c: Char) = c.isLetterOrDigit() || c in "_-.:"

  fun until(end: String): Int = s.indexOf(end, i).let { if (it < 0) s.length else it + end.length }

  // the nodes up to an end tag of one of the [open] tags (left to the caller) or the end of the text
  fun content(open: List<String>): List<SyntaxNode> {
    val out = mutableListOf<SyntaxNode>()
    while (i < s.length) {
      out += when {
        s.startsWith("</", i) && open.isNotEmpty() -> return out
        s.startsWith("</", i) -> leaf(XML_BAD_CHARACTER, until(">"))
        // Here a comment is a single XML_COMMENT leaf, while IntelliJ's XML parser builds a
        // composite XML_COMMENT node whose children are the comment's start, characters and end
        // tokens.
        s.startsWith("<!--", i) -> leaf(XML_COMMENT, until("-->"))
        // Processing instructions, doctypes and CDATA sections all become XML_COMMENT leaves in
        // this stub, unlike IntelliJ's XML parser, which gives them XML_PROCESSING_INSTRUCTION,
        // XML_DOCTYPE and XML_CDATA nodes.
        s.startsWith("<?", i) || s.startsWith("<!", i) -> leaf(XML_COMMENT, until(">"))
        s[i] == '<' -> tag(open)
        else -> {
          val start = i
          val leaves = mutableListOf<SyntaxNode>()
          while (i < s.length && s[i] != '<') {
            val blank = s[i].isWhitespace()
            // Entity and character references such as &amp; stay plain XML_DATA_CHARACTERS here,
            // whereas IntelliJ's XML lexer gives them their own entity reference tokens.
            leaves += leaf(if (blank) XML_WHITE_SPACE else XML_DATA_CHARACTERS, scan { it != '<' && it.isWhitespace() == blank })
          }
          node(XML_TEXT, start, leaves)
        }
      }
    }
    return out
  }

  fun tag(open: List<String>): SyntaxNode {
    val start = i
    val children = mutableListOf(leaf(XML_START_TAG_START, i + 1))
    val name = s.substring(i, scan(accept = ::isNameChar))
    if (name.isNotEmpty()) children += leaf(XML_NAME, i + name.length)
    while (i < s.length && s[i] != '<') {
      children += when {
        s[i].isWhitespace() -> leaf(XML_WHITE_SPACE, scan { it.isWhitespace() })
        s.startsWith("/>", i) -> return node(XML_TAG, start, children + leaf(XML_EMPTY_ELEMENT_END, i + 2))
        s[i] == '>' -> {
          children += leaf(XML_TAG_END, i + 1)
          children += content(open + name)
          val endName = if (i < s.length) s.substring(i + 2, scan(i + 2, ::isNameChar)) else null
          if (endName != null && (endName == name || endName !in open)) {
            children += leaf(XML_END_TAG_START, i + 2)
            if (endName.isNotEmpty()) children += leaf(XML_NAME, i + endName.length)
            if (i < s.length && s[i].isWhitespace()) children += leaf(XML_WHITE_SPACE, scan { it.isWhitespace() })
            if (i < s.length && s[i] == '>') children += leaf(XML_TAG_END, i + 1)
          }
          return node(XML_TAG, start, children)
        }
        isNameChar(s[i]) -> attribute()
        else -> leaf(XML_BAD_CHARACTER, i + 1)
      }
    }
    return node(XML_TAG, start, children)
  }

  fun attribute(): SyntaxNode {
    val start = i
    val children = mutableListOf(leaf(XML_NAME, scan(accept = ::isNameChar)))
    if (i < s.length && s[i] == '=') {
      children += leaf(XML_EQ, i + 1)
      if (i < s.length && (s[i] == '"' || s[i] == '\'')) {
        val quote = s[i]
        val valueStart = i
        val value = mutableListOf(leaf(XML_ATTRIBUTE_VALUE_START_DELIMITER, i + 1))
        val end = scan { it != quote && it != '<' }
        if (end > i) value += leaf(XML_ATTRIBUTE_VALUE_TOKEN, end)
        if (i < s.length && s[i] == quote) value += leaf(XML_ATTRIBUTE_VALUE_END_DELIMITER, i + 1)
        children += node(XML_ATTRIBUTE_VALUE, valueStart, value)
      }
    }
    return node(XML_ATTRIBUTE, start, children)
  }
}

/** The name of a tag node, null for other nodes. */
val SyntaxNode.xmlTagName: String?
  get() = if (type == XML_TAG) findFirstChild(XML_NAME)?.takeIf { it.prevSibling()?.type == XML_START_TAG_START }?.text?.toString() else null

/** The child tags of [parent] (a tag or the document) named [name]. */
fun xmlTags(parent: SyntaxNode, name: String): List<SyntaxNode> = parent.childList().filter { it.xmlTagName == name }

fun xmlFistTag(parent: SyntaxNode, name: String): SyntaxNode? = xmlTags(parent, name).firstOrNull()

/** The innermost tag holding this node (itself when it is a tag). */
fun SyntaxNode.xmlIncludingTagNode(): SyntaxNode? = generateSequence(this) { it.parent() }.firstOrNull { it.type == XML_TAG }

fun SyntaxNode.xmlAttribute(name: String): SyntaxNode? =
  childList().firstOrNull { it.type == XML_ATTRIBUTE && it.firstChild()?.text?.toString() == name }

fun xmlAttributeValueNode(attribute: SyntaxNode): SyntaxNode? = attribute.findFirstChild(XML_ATTRIBUTE_VALUE)

/** The text between the quotes; null when the attribute has no value. */
fun xmlAttributeValueText(attribute: SyntaxNode): String? =
  xmlAttributeValueNode(attribute)?.let { it.findFirstChild(XML_ATTRIBUTE_VALUE_TOKEN)?.text?.toString() ?: "" }

fun SyntaxNode.xmlTagAttributeValue(name: String): String? = xmlAttribute(name)?.let(::xmlAttributeValueText)

@JvmName("tagAttributeValue")
fun xmlTagAttributeValue(tag: SyntaxNode, name: String): String? = tag.xmlTagAttributeValue(name)
