// Stand-in for the host editor's text attributes key (noria.model.components.editor).
package noria.model.components.editor

/**
 * Names a text style of the editor's colour scheme.
 */
data class TextAttributesKey(val name: String) {
  override fun toString(): String = name
}
