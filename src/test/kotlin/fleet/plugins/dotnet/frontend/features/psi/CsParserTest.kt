/*
 * Checks that parseCSharp copes with unbalanced braces: one text lacks closing braces and a
 * parenthesis, the other has extra closers and code after them. Each still parses to a tree whose
 * leaves join back into the exact text. Its single local declaration must sit under block list,
 * method, block list, class and file, in that order.
 */
package fleet.plugins.dotnet.frontend.features.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.parseCSharp
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CsParserTest {
  private fun nodes(node: SyntaxNode): List<SyntaxNode> = listOf(node) + node.childList().flatMap(::nodes)

  @Test
  fun `unbalanced braces still give a tree over the whole text`() {
    for (text in listOf("class C {\n  void M() {\n    int a = (1;\n", "class C { void M() { int a = 1; } }\n}} x();")) {
      val root = parseCSharp(text)
      val leaves = nodes(root).filter { it.isLeaf }
      assertEquals(text, leaves.joinToString("") { it.text })
      val local = nodes(root).single { it.type == CsNode.VARIABLE_DEFINITION_STATEMENT }
      assertEquals(listOf(CsNode.BLOCK_LIST, CsNode.METHOD_DECLARATION, CsNode.BLOCK_LIST, CsNode.CLASS_DECLARATION, CsNode.FILE),
                   generateSequence(local.parent()) { it.parent() }.map { it.type }.toList())
    }
  }
}
