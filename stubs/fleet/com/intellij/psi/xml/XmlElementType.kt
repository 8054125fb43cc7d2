// Stand-in for the host's XML syntax element types (fleet.com.intellij.psi.xml).
package fleet.com.intellij.psi.xml

import fleet.com.intellij.psi.tree.IElementType

/** Node and token types of the XML syntax tree (`fleet.language.xml.parseXml`). */
object XmlElementType {
  val XML_FILE = IElementType("XML_FILE")
  val XML_DOCUMENT = IElementType("XML_DOCUMENT")
  val XML_TAG = IElementType("XML_TAG")
  val XML_ATTRIBUTE = IElementType("XML_ATTRIBUTE")
  val XML_ATTRIBUTE_VALUE = IElementType("XML_ATTRIBUTE_VALUE")
  val XML_TEXT = IElementType("XML_TEXT")

  val XML_START_TAG_START = IElementType("XML_START_TAG_START")
  val XML_END_TAG_START = IElementType("XML_END_TAG_START")
  val XML_TAG_END = IElementType("XML_TAG_END")
  val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END")
  val XML_NAME = IElementType("XML_NAME")
  val XML_EQ = IElementType("XML_EQ")
  val XML_ATTRIBUTE_VALUE_START_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER")
  val XML_ATTRIBUTE_VALUE_TOKEN = IElementType("XML_ATTRIBUTE_VALUE_TOKEN")
  val XML_ATTRIBUTE_VALUE_END_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER")
  val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS")
  val XML_WHITE_SPACE = IElementType("XML_WHITE_SPACE")
  // comments, processing instructions and declarations (`<!-- -->`, `<? ?>`, `<! >`), one token each
  val XML_COMMENT = IElementType("XML_COMMENT")
  val XML_BAD_CHARACTER = IElementType("XML_BAD_CHARACTER")
}
