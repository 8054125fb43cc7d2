/*
 * Checks what the solution view shows and does through HostTest's host: opening, expanding,
 * following the opened file, the placeholder, a following window, the drawn screenshot, backend
 * refreshes, node ids and build or test runs. Most tests open samples/Shop read-only and compare
 * the whole printed tree. Tests that edit files or write entities use a copy in the temp folder or
 * the host's kernel directly.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.api.SolutionViewItemKey
import fleet.api.child
import fleet.kernel.change
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelNodeDescription
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.description
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.io.path.copyToRecursively
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SolutionViewTest : HostTest() {
  /**
   * Compares the whole tree output, rows joined by newlines. Each level indents two more spaces,
   * and the cursor row puts `>` in the first column: Cart.cs at depth three is eight spaces then
   * Cart.cs, or `>` and seven spaces when it has the cursor.
   */
  private fun tree(vararg rows: String) = assertEquals(rows.joinToString("\n"), run("tree"))

  @Test
  fun `the view opens with the solution, and expanding right after shows a project's folders and files, then a folder's`() {
    run("open samples/Shop")
    // Expanding right after opening must already show App's children, including the Dependencies
    // row.
    run("expand App")
    run("expand Models")
    tree("  Solution 'Shop'", "    App", "      Dependencies", "      Models", "        Item.cs", "      Services", "      Program.cs",
         "    App.Tests", "    Solution Items")
    // Collapsing App hides everything under it, including Models, which was expanded.
    run("collapse App")
    tree("  Solution 'Shop'", "    App", "    App.Tests", "    Solution Items")
  }

  @Test
  fun `show in solution puts the cursor on the opened file, and so does opening a file with select-opened-file on`() {
    run("open samples/Shop")
    run("open-file samples/Shop/App/Services/Cart.cs")
    // Show in solution expands App and Services to reach the opened file and puts the cursor on
    // it.
    run("action dotnet/solution/show-in-solution")
    tree("  Solution 'Shop'", "    App", "      Dependencies", "      Models", "      Services", ">       Cart.cs", "      Program.cs",
         "    App.Tests", "    Solution Items")
    // With this setting on, just opening a file moves the cursor there and expands its project.
    run("settings set workspaceTree.selectOpenedFile true")
    run("open-file samples/Shop/App.Tests/CartTests.cs")
    assertTrue(run("tree").lines().containsAll(listOf("    App.Tests", ">     CartTests.cs")))
  }

  @Test
  fun `a folder without a solution shows the placeholder, whose button opens the solutions panel`() {
    run("open samples/Scripts")
    // Opening a folder without a solution leaves the view closed until it is asked for.
    assertEquals("no solution view", run("tree"))
    run("action dotnet/solution/jump-to-tool")
    assertTrue(run("tree").lines().containsAll(listOf("Open solution to enable code-insight features", "Open…")))
    // The placeholder's button opens the Open Solution panel, which has nothing to list here.
    assertEquals(listOf("Open Solution", "› ", "No solution files"), run("click Open…").lines())
  }

  @Test
  fun `auto-spawn off keeps the view closed until jump-to-tool`() {
    // Set before opening, so the view is not created on open.
    run("settings set dotnet.autoSpawnSolutionView false")
    run("open samples/Shop")
    assertEquals("no solution view", run("tree"))
    run("action dotnet/solution/jump-to-tool")
    tree("  Solution 'Shop'", "    App", "    App.Tests", "    Solution Items")
  }

  @Test
  fun `a following window shows the expansions and the cursor its leader publishes`() {
    run("open samples/Shop")
    // A fresh follower shows exactly what the leader shows.
    assertEquals(run("tree"), run("follow"))
    run("expand App")
    run("select Program.cs")
    val rows = listOf("  Solution 'Shop'", "    App", "      Dependencies", "      Models", "      Services", ">     Program.cs", "    App.Tests",
                      "    Solution Items")
    // After the leader expands and moves the cursor, the follower's rows match, and so does the
    // leader's own tree.
    assertEquals(rows, run("follow").lines())
    tree(*rows.toTypedArray())
  }

  @Test
  fun `screenshot draws the rows with their icons, indents and the cursor row`() {
    run("open samples/Shop")
    run("expand App")
    run("select Program.cs")
    val file = temp.resolve("view.png")
    run("screenshot $file")
    val image = ImageIO.read(file.toFile())
    // The cursor row's fill colour as an opaque ARGB int, so it can be compared with getRGB
    // directly.
    val selection = 0xFF3574F0.toInt()
    // A pixel counts as coloured when its channels differ by more than 60 and it is not the
    // selection colour. The exclusion keeps the cursor fill from being taken for an icon.
    fun saturated(rgb: Int) = rgb != selection && listOf(rgb shr 16 and 255, rgb shr 8 and 255, rgb and 255).let { it.max() - it.min() > 60 }
    // the x of each row's icon (the first coloured pixel of the tool panel), top down
    val icons = (0 until 640).mapNotNull { y -> (0 until 300).firstOrNull { x -> saturated(image.getRGB(x, y)) }?.let { y to it } }
      .fold(listOf<Pair<Int, Int>>()) { rows, (y, x) -> if (rows.isNotEmpty() && rows.last().first == y - 1) rows.dropLast(1) + (y to rows.last().second) else rows + (y to x) }
      .map { it.second }
    // Runs on consecutive y keep the x of their top row, so each icon collapses to one entry. For
    // example, hits (10,20), (11,21), (12,20) become a single entry. Eight entries are expected:
    // the solution, App, App's four children, App.Tests and Solution Items.
    assertEquals(8, icons.size, "$icons")
    // App, App.Tests and Solution Items flush left, App's children one step (16) in (edges blur by a pixel)
    fun near(x: Int, xs: List<Int>) = assertTrue(xs.all { kotlin.math.abs(it - x) <= 2 }, "$icons")
    // icons[1] is App; icons[6] and icons[7] are App.Tests and Solution Items.
    near(icons[1], listOf(icons[6], icons[7]))
    // Indices 2 to 5 are Dependencies, Models, Services and Program.cs.
    near(icons[1] + 16, icons.subList(2, 6))
    // the cursor row (Program.cs, the sixth) is filled with the selection colour
    val cursorRows = (0 until 640).filter { y -> (0 until 300).count { x -> image.getRGB(x, y) == selection } > 100 }
    // The filled band must be 10 to 30 pixels tall: one row, not several and not a stray line.
    assertTrue(cursorRows.size in 10..30, "$cursorRows")
  }

  @OptIn(kotlin.io.path.ExperimentalPathApi::class)
  @Test
  fun `a refresh drops the children the backend no longer lists but keeps the one being renamed`() {
    val dir = temp.resolve("Shop")
    Path.of("samples/Shop").copyToRecursively(dir, followLinks = false)
    run("open $dir")
    run("expand App")
    // The names of a node's children, found by their parent link in the entity store.
    fun children(parent: ProjectModelNodeEntity) = lookup(ProjectModelNodeEntity::parent, parent).map { it.node.descriptor.description?.name }
    // The single project node whose description names App.
    val app = byEntityType(ProjectModelNodeEntity::class).single { it.node.descriptor is SolutionViewNodeDescriptor.SolutionViewProjectNode && it.node.descriptor.description?.name == "App" }
    host.kernel.run {
      val tree = app.tree!!
      // Asks the tree's owner for the next id, so the added node's key can be used by the tree.
      val id = tree.owner.getNextId()
      // Writes a renaming child of App straight into the store, as if a new item were being named.
      // Its description has the empty name, which is why "" appears in the expected list.
      change {
        new(ProjectModelNodeEntity::class) {
          this.id = SolutionViewItemKey(tree.id, id)
          parent = app
          this.tree = tree
          isRenaming = true
          childrenSyncState = ChildrenState.NotSynced
          node = ProjectModelNode(id, SolutionViewNodeDescriptor.SolutionViewNewItemProjectNode(
            ProjectModelNodeDescription("", null, "", false, 0), false, FileAddress.of(dir.resolve("App")).child("FAKE.txt")))
        }
      }
      // Deletes Program.cs on disk so the backend no longer lists it.
      Files.delete(dir.resolve("App/Program.cs"))
      // Asks the tree to expand App again, which makes it reload App's children from the backend.
      tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(app.id.nodeKey), true))
    }
    // Waits for the kernel to finish the reload before the children are read.
    host.kernel.awaitIdle()
    // Program.cs is dropped, while the renaming node with the empty name survives; sorting puts ""
    // first.
    assertEquals(listOf("", "Dependencies", "Models", "Services"), children(app).sortedBy { it })
  }

  @Test
  fun `negative node ids resolve under tree -1, so a later backend's solutions load under the same root`() {
    run("open samples/Scripts")
    run("open samples/Shop")
    // After both opens there is exactly one solution node.
    val solution = byEntityType(ProjectModelNodeEntity::class).single { it.node.descriptor is SolutionViewNodeDescriptor.SolutionViewSolutionNode }
    // Its parent is the root keyed (-1, -1), even though another folder was opened first.
    assertEquals(SolutionViewItemKey(-1, -1), solution.parent?.id)
    // The solution node is keyed under tree 1.
    assertEquals(1, solution.id.treeKey)
    run("action dotnet/solution/jump-to-tool")
    tree("  Solution 'Shop'", "    App", "    App.Tests", "    Solution Items")
  }

  @Test
  fun `rows build their project or solution, reload a project and run the tests of a project, folder or solution folder`() {
    run("open samples/Shop")
    // Building, reloading and running tests below need an active solution.
    run("action dotnet/set-active-solution samples/Shop/Shop.sln")
    run("select App")
    run("action dotnet/solution/build-project")
    // The action answers `opened <path>`. That file holds `Diagnostic is collected to: <path>`,
    // and the file named there starts with `Project App: `.
    val scratch = Files.readString(Path.of(run("action dotnet/solution/reload-project-with-diagnostic").removePrefix("opened ")))
    assertTrue(Files.readString(Path.of(scratch.removePrefix("Diagnostic is collected to: "))).startsWith("Project App: "), scratch)
    run("action dotnet/solution/run-unit-tests")
    run("select Solution Items")
    run("action dotnet/solution/run-unit-tests")
    run("select Solution 'Shop'")
    run("action dotnet/solution/clean-up-solution")
    val runs = run("runs").lines()
    // In the runs output, header lines start without a space and their first word names the kind
    // of run. The order shows one build, two test runs (App and Solution Items) and a clean.
    assertEquals(listOf("Build", "Test", "Test", "Clean"), runs.filter { !it.startsWith(" ") }.map { it.substringBefore(" ") }, "$runs")
    // The build gets the absolute project path and SolutionDir with a trailing slash. The solution
    // folder's test run sends its name and SolutionFolder as the path type.
    assertTrue(runs.containsAll(listOf("  \$ dotnet build ${Path.of("samples/Shop/App/App.csproj").toAbsolutePath()} -p:SolutionDir=${Path.of("samples/Shop").toAbsolutePath()}/",
                                       "  data: {\"reference\":\"Solution Items\",\"pathType\":\"SolutionFolder\"}")), "$runs")
  }
}
