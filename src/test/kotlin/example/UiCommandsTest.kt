/*
 * Covers the solution commands and panels: choosing, activating and closing solutions, the problem
 * entry that chooses one, the dump actions, a new C# file from a template, and a panel screenshot.
 * openTwoSolutions copies Shop into the temp folder and adds a second solution file, so tests have
 * two solutions to choose between without writing to the sample. active() reads which solution
 * files are active straight from the entity store after each command.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.name
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.io.path.copyToRecursively
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UiCommandsTest : HostTest() {
  /**
   * Names of the active solution files, empty when none is active.
   */
  private fun active() = byEntityType(ActiveSolutionFileEntity::class).map { it.fileAddress.name }

  // the sample with a second solution file
  @OptIn(kotlin.io.path.ExperimentalPathApi::class)
  private fun openTwoSolutions(): Path {
    val dir = temp.resolve("Shop")
    Path.of("samples/Shop").copyToRecursively(dir, followLinks = false)
    // The second solution is an exact copy of Shop.sln, so both list the same projects.
    Files.copy(dir.resolve("Shop.sln"), dir.resolve("Other.sln"))
    run("open $dir")
    return dir
  }

  @Test
  fun `open solution lists every solution, narrows by the query and makes the chosen one active`() {
    openTwoSolutions()
    // Lists solutions in name order: Other.sln before Shop.sln.
    assertEquals(listOf("Open Solution", "› ", "1. Other.sln", "2. Shop.sln"), run("action dotnet/open-solution").lines())
    // The query narrows the list ignoring case, so sho keeps Shop.sln.
    assertEquals(listOf("Open Solution", "› sho", "1. Shop.sln"), run("type sho").lines())
    assertEquals("done", run("choose 1"))
    assertEquals(listOf("Shop.sln"), active())
    // The active solution is marked in the list.
    assertEquals(listOf("Open Solution", "› ", "1. Other.sln", "2. Shop.sln  active"), run("action dotnet/open-solution").lines())
    // Calls host.execute directly because run fails on any `error:`; the active entry cannot be
    // chosen again.
    assertEquals("error: item 2 cannot be chosen", host.execute("choose 2").lines().first())
    // Enter takes the first listed item, Other.sln, which replaces Shop.sln as the active one.
    run("key enter")
    assertEquals(listOf("Other.sln"), active())
  }

  @Test
  fun `a selected solution is set active and closed`() {
    val dir = openTwoSolutions()
    run("action dotnet/set-active-solution $dir/Shop.sln")
    assertEquals(listOf("Shop.sln"), active())
    run("action dotnet/set-active-solution $dir/Other.sln")
    assertEquals(listOf("Other.sln"), active())
    run("action dotnet/close-active-solution $dir/Other.sln")
    assertEquals(emptyList<String>(), active())
  }

  @Test
  fun `the solution actions are offered for solutions and projects only, and by whether they are active`() {
    val dir = openTwoSolutions()
    for (action in listOf("set-active-solution", "close-active-solution")) {
      // Neither action is offered for a plain source file.
      assertEquals("not available", run("action dotnet/$action $dir/App/Program.cs"))
    }
    // A project is not offered as the solution while the folder has solution files.
    assertEquals("not available", run("action dotnet/set-active-solution $dir/App/App.csproj"))
    // Close is not offered for a solution that is not active.
    assertEquals("not available", run("action dotnet/close-active-solution $dir/Shop.sln"))
    run("action dotnet/set-active-solution $dir/Shop.sln")
    // Set active is not offered for the solution that is already active.
    assertEquals("not available", run("action dotnet/set-active-solution $dir/Shop.sln"))
    // without solution files a project can be opened as the solution
    val projectOnly = Files.createDirectories(temp.resolve("Lib"))
    Files.copy(Path.of("samples/Shop/App/App.csproj"), projectOnly.resolve("Lib.csproj"))
    run("open $projectOnly")
    run("action dotnet/set-active-solution $projectOnly/Lib.csproj")
    assertEquals(listOf("Lib.csproj"), active())
  }

  @Test
  fun `the no active solution problem's entry chooses among that root's solutions`() {
    openTwoSolutions()
    // With two solutions and none active, smart mode posts this problem.
    assertEquals("[smart mode] No active solution in Shop", run("notifications"))
    assertEquals("1. No active solution in Shop: Add…", run("action smart-mode/show-problems").lines().last())
    // The problem's entry opens Open Solution listing that root's solutions.
    assertEquals(listOf("Open Solution", "› ", "1. Other.sln", "2. Shop.sln"), run("choose 1").lines())
    run("choose 2")
    assertEquals(listOf("Shop.sln"), active())
    // Making one active clears the problem.
    assertEquals("no notifications", run("notifications"))
  }

  @Test
  fun `a dump action writes the dump of the project model and opens it`() {
    run("open samples/Shop")
    // The dump actions are offered only once a solution is active.
    assertEquals("not available", run("action dotnet/show-dump-actions"))
    run("action dotnet/set-active-solution samples/Shop/Shop.sln")
    assertEquals(listOf("Dump Actions", "› ", "1. Dump Solutions", "2. Dump Projects"), run("action dotnet/show-dump-actions").lines())
    val opened = run("choose 1")
    assertTrue(opened.startsWith("opened ") && opened.endsWith("solutions.txt"), opened)
    val dump = Path.of(opened.removePrefix("opened ")).readText()
    // The dump lists the solution, then each project name with its path inside the sln, indented
    // two spaces.
    assertTrue(dump.contains("Shop.sln\n  App: App\\App.csproj\n  App.Tests: App.Tests\\App.Tests.csproj\n"), dump)
  }

  @Test
  fun `new C# file from a template gets the folder's namespace and the caret`() {
    // The namespace comes from the folder path, App/Models giving App.Models, and the caret marker
    // sits inside the class body.
    assertEquals("namespace App.Models;\n\npublic class Foo {\n  <caret>\n}", run("new-file Class Foo samples/Shop/App/Models"))
    // A name with a dot or a space yields no file.
    assertEquals("empty result", run("new-file Class My.Foo samples/Shop/App/Models"))
    assertEquals("empty result", run("new-file Class My Foo samples/Shop/App/Models"))
  }

  @Test
  fun `screenshot draws the open panel`() {
    run("open samples/Shop")
    run("action dotnet/set-active-solution samples/Shop/Shop.sln")
    run("action dotnet/open-solution")
    val file = temp.resolve("panel.png")
    // The command reports the written file and also prints the panel's rows.
    assertTrue(run("screenshot $file").lines().containsAll(listOf("wrote $file", "1. Shop.sln  active")))
    val image = ImageIO.read(file.toFile())
    // The image is 1000 by 640 pixels.
    assertEquals(1000 to 640, image.width to image.height)
  }
}
