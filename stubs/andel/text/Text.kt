// Stand-in for the host editor's document text (andel.text).
package andel.text

/** The immutable text of a document; a change makes a new one. */
class Text(private val chars: String) {
  fun charSequence(): CharSequence = chars

  override fun toString(): String = chars

  override fun equals(other: Any?): Boolean = other is Text && other.chars == chars

  override fun hashCode(): Int = chars.hashCode()
}
