// Stand-in for the host editor's colour scheme keys (noria.model).
package noria.model

import noria.model.components.editor.TextAttributesKey

/**
 * The keys of the editor scheme that highlighters name.
 */
object EditorScheme {
  val comment = TextAttributesKey("comment")
  val commentDoc = TextAttributesKey("commentDoc")
  val `class` = TextAttributesKey("class")
  val functionDeclaration = TextAttributesKey("functionDeclaration")
  val keyword = TextAttributesKey("keyword")
  val field = TextAttributesKey("field")
  val number = TextAttributesKey("number")
  val struct = TextAttributesKey("struct")
}

val editorScheme: EditorScheme get() = EditorScheme
