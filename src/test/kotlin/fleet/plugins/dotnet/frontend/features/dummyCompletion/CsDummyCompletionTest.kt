/*
 * Checks the fallback C# completion: it parses a small class, asks for items at a caret, and
 * compares the offered names and the replaced range. The complete helper places a line with a bar
 * into a method body, cuts the bar out as the caret, and returns the items with start and end
 * relative to the caret. Tests pin what is offered at a statement's start, after this-dot, after
 * new and after a number.
 */
package fleet.plugins.dotnet.frontend.features.dummyCompletion

import fleet.plugins.dotnet.frontend.features.psi.parser.parseCSharp
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CsDummyCompletionTest {
  // completes at the `|` of [line], written into a method body between two declarations
  private fun complete(line: String): Triple<List<String>, Long, Long> {
    // trimMargin removes the leading margin bars, so the only bar left is the one in line.
    val source = """
      |using System;
      |
      |class Point
      |{
      |    int x;
      |    int Area() { return 0; }
      |
      |    void Run(int p)
      |    {
      |        int a = 1;
      |        $line
      |        int b = 2;
      |    }
      |}
      |""".trimMargin()
    val caret = source.indexOf('|')
    // Removes the bar, so the caret offset is where it stood.
    val text = source.removeRange(caret, caret + 1)
    val result = getCsDummyCompletion(parseCSharp(text), caret.toLong())
    // Start and end are shifted to the caret, so a range replacing two typed letters reads as -2
    // to 0.
    return Triple(result.items.map { it.item }, result.start - caret, result.end - caret)
  }

  @Test
  fun `a statement's start offers keywords, types and the names declared before the caret`() {
    val (items, start, end) = complete("|")
    assertTrue(items.containsAll(listOf("if", "return", "var", "int", "Exception", "Console", "a", "p", "x", "Area")), "$items")
    // b is declared after the caret, so it is not offered.
    assertTrue("b" !in items)
    assertEquals(0L to 0L, start to end)
  }

  @Test
  fun `after this-dot the members of the enclosing class, replacing the half-typed name`() {
    // Members come in declaration order: x, Area, then Run.
    assertEquals(listOf("x", "Area", "Run"), complete("this.|").first)
    val (items, start, end) = complete("this.Ar|")
    assertEquals(listOf("x", "Area", "Run"), items)
    // The range covers the typed Ar, two characters before the caret.
    assertEquals(-2L to 0L, start to end)
  }

  @Test
  fun `after new the types, after a number nothing`() {
    val afterNew = complete("var c = new |").first
    assertTrue(afterNew.containsAll(listOf("int", "string", "Exception", "Random")) && "a" !in afterNew && "if" !in afterNew, "$afterNew")
    // Right after a number literal nothing is offered.
    assertEquals(emptyList<String>(), complete("var d = 5|").first)
  }
}
