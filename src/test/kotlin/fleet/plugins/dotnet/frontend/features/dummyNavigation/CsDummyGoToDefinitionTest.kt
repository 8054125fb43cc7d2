/*
 * Checks getDefinition on C# text parsed by parseCSharp. Each case finds the leaf at a name inside
 * a snippet, asks for its definition and compares the start offset of the ExactDefinition with the
 * offset of the declaring name, which is found the same way. The cases cover locals, parameters
 * and fields (plain and after this), names in initializers, top-level variables, enum members,
 * overloads chosen by literal argument types, and the type in new T(). Names with no declaration
 * give nothingFound.
 */
package fleet.plugins.dotnet.frontend.features.dummyNavigation

import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.plugins.dotnet.frontend.features.psi.parser.parseCSharp
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CsDummyGoToDefinitionTest {
  /**
   * trimMargin drops everything up to each '|', so offsets taken from this string match the text
   * that is parsed. Every snippet used with it occurs once, because only the first occurrence is
   * ever looked up.
   */
  private val source = """
    |namespace Demo
    |{
    |    class Point
    |    {
    |        public int x;
    |        int y, z;
    |
    |        int Add(int a, int b) { return a + b; }
    |        string Add(string a, string b) { return a + b; }
    |
    |        void Run(int p)
    |        {
    |            int local = 1;
    |            Add(local, p);
    |            Add(1, 2);
    |            Add("a", "b");
    |            var q = new Point();
    |            this.x = z + missing;
    |        }
    |    }
    |}
    |""".trimMargin()

  // the definition of [name] as written inside [snippet]
  private fun definition(text: String, snippet: String, name: String = snippet): GoToDefinitionResult {
    // The snippet's first occurrence, plus the name's position inside the snippet. For example,
    // "local, p" with name "p" adds 7 to the snippet's start. The snippet must occur in the text,
    // or the offset is meaningless.
    val offset = text.indexOf(snippet) + snippet.indexOf(name)
    // The !! fails the test at once if no leaf lies at that offset.
    return getDefinition(parseCSharp(text).leafByOffset(offset.toLong())!!)
  }

  // where the definition lies, as the offset of [snippet]'s [name]
  private fun declared(text: String, snippet: String, name: String): Long = (text.indexOf(snippet) + snippet.indexOf(name)).toLong()

  /**
   * The cast also checks that the result is exact: a Candidate or nothing-found result throws
   * here, and the test fails.
   */
  private fun exactAt(result: GoToDefinitionResult): Long = (result as GoToDefinitionResult.ExactDefinition).id.startOffset

  @Test
  fun `locals, parameters and fields, plain and after this`() {
    assertEquals(declared(source, "int local", "local"), exactAt(definition(source, "Add(local", "local")))
    assertEquals(declared(source, "int p)", "p"), exactAt(definition(source, "local, p", "p")))
    assertEquals(declared(source, "int x;", "x"), exactAt(definition(source, "this.x", "x")))
    // z is the second declarator of "int y, z;", so it must resolve to that declarator and not to
    // the first one.
    assertEquals(declared(source, "y, z", "z"), exactAt(definition(source, "z + missing", "z")))
    // The name defaults to the snippet. "missing" is declared nowhere, so nothingFound is the only
    // right answer.
    assertEquals(GoToDefinitionResult.nothingFound, definition(source, "missing"))
  }

  @Test
  fun `names used in a declaration's initializer`() {
    val text = "class C { int width; void M() { var s = 5; var r = s; var product = width * 2; } }"
    // "= s;" hits the use in "var r = s;", which must go back to the local s declared just before.
    assertEquals(declared(text, "var s", "s"), exactAt(definition(text, "= s;", "s")))
    assertEquals(declared(text, "int width", "width"), exactAt(definition(text, "= width", "width")))
  }

  @Test
  fun `top-level variables after the first, enum members by name, a field named like its undeclared type`() {
    val text = "var a = 1;\nvar b = 2;\nif (a > 0) { Print(b); }\nenum Color { Red, Blue }\n" +
      "class P { Widget Widget; void M() { var c = Color.Blue; Widget.Draw(); } }\n"
    assertEquals(declared(text, "var b", "b"), exactAt(definition(text, "Print(b", "b")))
    // Color.Blue must land on the member Blue in the enum body, not on Red or on the enum name.
    assertEquals(declared(text, "Red, Blue", "Blue"), exactAt(definition(text, "Color.Blue", "Blue")))
    // Draw is declared nowhere in the text, so the lookup must come up empty even though the
    // qualifier Widget is a field.
    assertEquals(GoToDefinitionResult.nothingFound, definition(text, "Widget.Draw", "Draw"))
  }

  @Test
  fun `a call goes to the overload whose parameter types fit the literal arguments`() {
    assertEquals(declared(source, "string Add", "Add"), exactAt(definition(source, "Add(\"a\"", "Add")))
    // an integer literal may convert to any numeric type, so the int overload is a candidate, not exact
    val ints = definition(source, "Add(1", "Add").definitions
    // Both overloads come back in declaration order. Comparing (offset, fit) pairs checks the
    // order as well as the fit, so the string overload must still be listed, as NotPrecise.
    assertEquals(listOf(declared(source, "int Add", "Add") to FoundDefinitionFit.Candidate,
                        declared(source, "string Add", "Add") to FoundDefinitionFit.NotPrecise),
                 ints.map { it.id.startOffset to it.fit })
  }

  @Test
  fun `the type in new T() is found in a block and in a file-scoped namespace`() {
    assertEquals(declared(source, "class Point", "Point"), exactAt(definition(source, "new Point", "Point")))
    // A file-scoped namespace has no braces, so T and U are found as its members without a block
    // around them.
    val fileScoped = "namespace Demo;\nclass T { }\nclass U { void M() { var t = new T(); } }\n"
    assertEquals(declared(fileScoped, "class T", "T"), exactAt(definition(fileScoped, "new T", "T")))
  }
}
