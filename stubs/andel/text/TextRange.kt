// Stand-in for the host editor's text ranges (andel.text).
package andel.text

/** The characters from [start] to [end] (excluded). */
data class TextRange(val start: Long, val end: Long)
