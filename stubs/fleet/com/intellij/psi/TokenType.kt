// Stand-in for the host editor's common token types (fleet.com.intellij.psi).
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

object TokenType {
  val WHITE_SPACE = IElementType("WHITE_SPACE")
  val BAD_CHARACTER = IElementType("BAD_CHARACTER")
}
