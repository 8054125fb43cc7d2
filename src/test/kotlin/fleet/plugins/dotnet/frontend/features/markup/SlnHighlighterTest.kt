/*
 * Checks slnNodeHighlighter on the leaves of a solution file parsed by parseSln. A leaf is picked
 * by its exact text and its count among same-text leaves, and the key it gets is compared with an
 * editorScheme key; null means the leaf is left unhighlighted. The first test reaches header,
 * project, section and attribute leaves. The second inserts a malformed line and checks that the
 * lines after it keep their keys.
 */
package fleet.plugins.dotnet.frontend.features.markup

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.plugins.dotnet.frontend.features.sln.parser.parseSln
import noria.model.components.editor.TextAttributesKey
import noria.model.editorScheme
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SlnHighlighterTest {
  private val solution = """
    |Microsoft Visual Studio Solution File, Format Version 12.00
    |# Visual Studio Version 17
    |VisualStudioVersion = 17.0.31903.59
    |MinimumVisualStudioVersion = 10.0.40219.1
    |Project("{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}") = "App", "App\App.csproj", "{5A1F0C2E-3B7D-4E8A-9C61-0D2B4F6A8E10}"
    |EndProject
    |Project("{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}") = "App.Tests", "App.Tests\App.Tests.csproj", "{6B2A1D3F-4C8E-4F9B-8D72-1E3C5A7B9F21}"
    |EndProject
    |Project("{2150E333-8FDC-42A3-9474-1A3956D46DE8}") = "Solution Items", "Solution Items", "{7C3B2E4A-5D9F-4A0C-9E83-2F4D6B8C0A32}"
    |	ProjectSection(SolutionItems) = preProject
    |		README.md = README.md
    |	EndProjectSection
    |EndProject
    |Global
    |	GlobalSection(SolutionConfigurationPlatforms) = preSolution
    |		Debug|Any CPU = Debug|Any CPU
    |	EndGlobalSection
    |	GlobalSection(ProjectConfigurationPlatforms) = postSolution
    |		{5A1F0C2E-3B7D-4E8A-9C61-0D2B4F6A8E10}.Debug|Any CPU.ActiveCfg = Debug|Any CPU
    |	EndGlobalSection
    |EndGlobal
    |""".trimMargin()

  /**
   * Leaves are collected depth first and left to right, so they appear in text order and keyOf's
   * index n counts matches in that order. A missing n-th match throws an index error.
   */
  private fun leaves(node: SyntaxNode): List<SyntaxNode> =
    if (node.isLeaf) listOf(node) else node.childList().flatMap(::leaves)

  // the key of the n-th leaf with that text
  private fun keyOf(text: String, leafText: String, n: Int = 0): TextAttributesKey? =
    slnNodeHighlighter(leaves(parseSln(text)).filter { it.text.toString() == leafText }[n])

  @Test
  fun `a real solution reaches each branch of the highlighter`() {
    // Leaf texts are compared whole, so quoted values below are looked up with their quotes.
    assertEquals(editorScheme.commentDoc, keyOf(solution, "12.00"))
    // "17" comes from the "# Visual Studio Version" line, which is highlighted as a plain comment
    // rather than commentDoc.
    assertEquals(editorScheme.comment, keyOf(solution, "17"))
    assertEquals(editorScheme.commentDoc, keyOf(solution, "17.0.31903.59"))
    assertEquals(editorScheme.commentDoc, keyOf(solution, "10.0.40219.1"))
    assertEquals(editorScheme.`class`, keyOf(solution, "\"App\\App.csproj\""))
    assertEquals(editorScheme.keyword, keyOf(solution, "EndProject"))
    // The bare GUID leaf, without quotes, must get the same number key as the quoted type GUID on
    // the next line.
    assertEquals(editorScheme.number, keyOf(solution, "{5A1F0C2E-3B7D-4E8A-9C61-0D2B4F6A8E10}"))
    assertEquals(editorScheme.number, keyOf(solution, "\"{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}\""))
    // The quoted project name gets field, while the quoted project path above gets class.
    assertEquals(editorScheme.field, keyOf(solution, "\"App\""))
    // preSolution and preProject are the section kinds after "=", and both must get
    // functionDeclaration.
    assertEquals(editorScheme.functionDeclaration, keyOf(solution, "preSolution"))
    assertEquals(editorScheme.functionDeclaration, keyOf(solution, "preProject"))
    // Debug in a section attribute is an id there; SolutionConfigurationPlatforms in a section header is not
    assertEquals(editorScheme.`class`, keyOf(solution, "Debug"))
    assertEquals(null, keyOf(solution, "SolutionConfigurationPlatforms"))
    // The first "|" separates configuration from platform in the first global section.
    assertEquals(editorScheme.struct, keyOf(solution, "|"))
  }

  @Test
  fun `a broken line does not stop the rest from being highlighted`() {
    // Only the first EndProject is followed by the App.Tests project line, so exactly one broken
    // line lands between the two projects.
    val broken = solution.replace("EndProject\nProject(\"{FAE", "EndProject\n@@ \"unclosed {oops\nProject(\"{FAE")
    // The unclosed quote runs to the end of its line as one leaf, so the leaf text ends at "oops".
    assertEquals(editorScheme.field, keyOf(broken, "\"unclosed {oops"))
    // The project right after the broken line and the global sections further on must keep their
    // usual keys.
    assertEquals(editorScheme.`class`, keyOf(broken, "\"App.Tests\\App.Tests.csproj\""))
    assertEquals(editorScheme.functionDeclaration, keyOf(broken, "postSolution"))
    assertEquals(editorScheme.`class`, keyOf(broken, "ActiveCfg"))
  }
}
