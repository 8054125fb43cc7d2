/*
 * Checks that the C# commenter's line and block markers are exactly what the C# lexer reads as
 * comment tokens, and that the token types match too. A text built from the markers is lexed, and
 * each token's type and covered text is compared with the expected list.
 */
package fleet.plugins.dotnet.frontend.features.commenter

import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType
import fleet.plugins.dotnet.frontend.features.psi.parser.lexCSharp
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CSharpCommenterTest {
  @Test
  fun `the commenter's markers are what the lexer reads as comments`() {
    val commenter = CSharpCommenter()
    // A line comment, a block comment spanning a line break, and an identifier right after the
    // block's end.
    val text = "${commenter.lineCommentPrefix} note\n${commenter.blockCommentPrefix} a\n b ${commenter.blockCommentSuffix}x"
    val tokens = lexCSharp(text).map { it.type to text.substring(it.start, it.end) }
    // The block comment must be one token including its line break, and x must lex on its own.
    assertEquals(listOf(
      commenter.lineCommentTokenType to "// note",
      CSharpTokenType.NEW_LINE to "\n",
      commenter.blockCommentTokenType to "/* a\n b */",
      CSharpTokenType.IDENTIFIER to "x",
    ), tokens)
  }
}
