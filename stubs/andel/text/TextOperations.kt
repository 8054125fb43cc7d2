// Stand-in for the host editor's text operations (andel.text).
package andel.text

/** A change of a text: the [length] characters at [offset] become [inserted]. */
data class TextOperation(val offset: Long, val length: Long, val inserted: String) {
  fun applyTo(text: Text): Text = Text(text.charSequence().toString().replaceRange(offset.toInt(), (offset + length).toInt(), inserted))
}

fun Text.insertOperation(offset: Long, text: String): TextOperation = TextOperation(offset, 0, text)

fun Text.deleteOperation(from: Long, to: Long): TextOperation = TextOperation(from, to - from, "")
