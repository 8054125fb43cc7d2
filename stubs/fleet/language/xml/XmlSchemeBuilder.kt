// Stand-in for the host's XML support (fleet.language.xml): the schema that XML completion follows.
package fleet.language.xml

import fleet.common.document.EditorEntity

/** Items for the caret's place; null leaves the place to the schema's own items. */
typealias XmlSmartHandler = suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult?

/**
 * A tag of a schema (the root has no name): its attributes, child tags and content. The tag's [handler]
 * completes its content.
 */
class XmlSchemeBuilder(val name: String = "", val handler: XmlSmartHandler? = null) {
  val tags = LinkedHashMap<String, XmlSchemeBuilder>()
  val attributes = LinkedHashMap<String, XmlSmartHandler?>()

  /** The values the content may take, empty when any text goes; null when the tag holds no text. */
  var values: List<String>? = null
  var dataHandler: XmlSmartHandler? = null

  /** Declares text content. */
  val data: Unit get() { values = values ?: emptyList() }

  val booleanData: Unit get() = data("true", "false")

  fun data(vararg values: String) {
    this.values = values.toList()
  }

  /** Declares text content that [handler] completes. */
  fun XmlSchemeBuilder.data(handler: XmlSmartHandler) {
    data
    dataHandler = handler
  }

  /** Declares an attribute whose value [handler] completes. */
  fun attribute(name: String, required: Boolean = false, handler: XmlSmartHandler? = null) {
    attributes[name] = handler
  }

  fun tag(name: String, body: XmlSchemeBuilder.() -> Unit = {}) {
    tags.getOrPut(name) { XmlSchemeBuilder(name) }.body()
  }

  fun tag(name: String, handler: XmlSmartHandler, body: XmlSchemeBuilder.() -> Unit) {
    tags.getOrPut(name) { XmlSchemeBuilder(name, handler) }.body()
  }
}
