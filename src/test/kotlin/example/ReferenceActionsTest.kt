/*
 * Checks the actions that add and remove project and package references, run through the host's
 * text commands on a copy of the Shop sample. Each test calls open() first, which copies the
 * sample into the JUnit temp folder, edits the test project file and opens the copy, so the shared
 * sample is never written. Tests then select or expand rows, run an action, and compare the
 * project file as the text command prints it, with `<caret>` marking where a template left the
 * caret.
 */
package example

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.copyToRecursively
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@OptIn(kotlin.io.path.ExperimentalPathApi::class)
class ReferenceActionsTest : HostTest() {
  // a copy of the sample whose test project also references Lib and lists Moq in both item groups
  private fun open(): Path {
    val dir = temp.resolve("Shop")
    Path.of("samples/Shop").copyToRecursively(dir, followLinks = false)
    val project = dir.resolve("App.Tests/App.Tests.csproj")
    // String.replace changes every match: the Lib reference goes before each `    <Compile` line,
    // and the two Moq lines go after each line ending in `2.9.0" />`. If the sample lacks those
    // substrings, the file is written back unchanged.
    Files.writeString(project, Files.readString(project).replace("    <Compile", "    <ProjectReference Include=\"..\\Lib\\Lib.csproj\" />\n    <Compile")
      .replace("2.9.0\" />\n", "2.9.0\" />\n    <PackageReference Include=\"Moq\" Version=\"4.20.0\" />\n    <PackageReference Include=\"Moq\" Version=\"4.20.0\" />\n"))
    run("open $dir")
    return project
  }

  @Test
  fun `add project and package reference insert the template into the first ItemGroup, or a new one, the caret in Include`() {
    // open() returns App.Tests/App.Tests.csproj, so two parents up is the copied Shop folder.
    val dir = open().parent.parent
    run("select App")
    run("action dotnet/solution/add-project-dependency")
    // App's expected text has a fresh ItemGroup just before </Project>, holding only the template.
    assertTrue(run("text ${dir.resolve("App/App.csproj")}")
                 .contains("  </PropertyGroup>\n  <ItemGroup>\n    <ProjectReference Include=\"<caret>\" />\n  </ItemGroup>\n\n</Project>"))
    run("select App.Tests")
    run("action dotnet/solution/add-package-dependency")
    // For App.Tests the template is appended to the first ItemGroup, after the two Moq lines, and
    // comes before the group that holds the ProjectReference.
    assertTrue(run("text ${dir.resolve("App.Tests/App.Tests.csproj")}")
                 .contains("4.20.0\" />\n    <PackageReference Include=\"<caret>\" Version=\"*\" />\n  </ItemGroup>\n\n  <ItemGroup>\n    <ProjectReference"))
  }

  @Test
  fun `remove project and package reference delete exactly that element, and neither is offered on a project`() {
    val project = open()
    val before = Files.readString(project)
    run("select App.Tests")
    // With a project row selected, package removal is not offered at all.
    assertEquals("not available", run("action dotnet/solution/remove-package-dependency"))
    run("expand App.Tests")
    run("expand Dependencies")
    run("select Lib")
    run("action dotnet/solution/remove-project-dependency")
    run("select xunit")
    run("action dotnet/solution/remove-package-dependency")
    // The result must be the starting text with exactly those two lines gone and nothing else
    // changed.
    assertEquals(before.replace("    <ProjectReference Include=\"..\\Lib\\Lib.csproj\" />\n", "")
                   .replace("    <PackageReference Include=\"xunit\" Version=\"2.9.0\" />\n", ""), run("text $project"))
  }

  @Test
  fun `a duplicated or missing reference leaves the file as it is, the hint saying so`() {
    val project = open()
    run("expand App.Tests")
    run("expand Dependencies")
    // Moq is listed twice, so removing it is refused and the text stays byte for byte the same.
    run("select Moq")
    run("action dotnet/solution/remove-package-dependency")
    assertEquals(Files.readString(project), run("text $project"))
    run("select xunit")
    run("action dotnet/solution/remove-package-dependency")
    val removed = run("text $project")
    // xunit is already gone, so a second removal finds nothing and must also leave the file
    // untouched.
    run("action dotnet/solution/remove-package-dependency")
    assertEquals(removed, run("text $project"))
    // Each of the two refusals posts the same error line.
    assertEquals(2, run("notifications").lines().count { it == "[error] Unable to remove package reference" })
  }
}
