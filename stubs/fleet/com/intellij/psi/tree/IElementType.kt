// Stand-in for the host editor's syntax element type (fleet.com.intellij.psi.tree).
package fleet.com.intellij.psi.tree

/**
 * A kind of token or syntax tree node. Types are compared by identity; the name is for reading only.
 */
open class IElementType(val debugName: String) {
  override fun toString(): String = debugName
}
