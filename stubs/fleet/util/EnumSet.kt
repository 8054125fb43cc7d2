// Stand-in for the host's utilities (fleet.util).
package fleet.util

class EnumSet<E : Enum<E>>(elements: Set<E>) : Set<E> by elements

fun <E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> = EnumSet(elements.toSet())
