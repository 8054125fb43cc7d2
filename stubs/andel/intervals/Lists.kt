// Stand-in for the host's collection helpers (andel.intervals).
package andel.intervals

fun <T> Sequence<T>.toReversedList(): List<T> = toMutableList().asReversed()
