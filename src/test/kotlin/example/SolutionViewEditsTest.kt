/*
 * Exercises editing from the solution view: creating, renaming, deleting, moving, copying,
 * dragging and adding items, each result checked both on disk and in the printed tree. The class
 * keeps its own host rather than extending HostTest. Before each test it copies the Shop sample
 * into the temp folder and opens the copy, so edits never reach the sample. Its run helper sends
 * several commands in order and returns only the last output, so one call can walk a selection, an
 * action, typed text and a key press. The sln getter rereads the solution file on every use, so
 * each assertion sees what the last command wrote.
 */
package example

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.copyToRecursively
import kotlin.io.path.exists
import kotlin.io.path.readText
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SolutionViewEditsTest {
  private val host = Host()

  @TempDir
  lateinit var temp: Path
  /**
   * Root of this test's copy of the sample; set in open() before any test body runs.
   */
  private lateinit var shop: Path

  @BeforeEach
  @OptIn(kotlin.io.path.ExperimentalPathApi::class)
  fun open() {
    // copyToRecursively returns the target, so shop points at the temp copy, not at samples/Shop.
    shop = Path.of("samples/Shop").copyToRecursively(temp.resolve("Shop"), followLinks = false)
    run("open $shop")
  }

  @AfterEach
  fun close() = host.close()

  /**
   * Only an output with `error: `, a lowercase word and a dot fails the test. Messages such as
   * `error: Name must not be empty` start with a capital, so they pass and can be asserted on.
   */
  private fun run(vararg lines: String): String =
    lines.map { line -> host.execute(line).also { assertFalse(Regex("error: [a-z]+\\.").containsMatchIn(it), it) } }.last()

  private fun tree() = run("tree")

  /**
   * A getter, not a stored value: each read goes back to the file on disk.
   */
  private val sln get() = shop.resolve("Shop.sln").readText()

  @Test
  fun `a new file or folder is named in place, escape drops it, a refused name never reaches the disk, a named one is renamed`() {
    // Creation starts a row named in place; typing fills the name and enter commits it to disk.
    run("expand App", "select Models", "action dotnet/solution/initiate-file-creation", "type Order.cs", "key enter")
    assertTrue(shop.resolve("App/Models/Order.cs").exists())
    // The `>` marks the cursor row, so the new file is shown and holds the cursor.
    assertTrue(tree().contains(">       Order.cs"))
    run("select Services", "action new-folder")
    // `type` with nothing after it submits an empty name, which is refused with that message.
    assertEquals("error: Name must not be empty", run("type", "key enter"))
    assertEquals("error: 'Cart.cs' already exists", run("type Cart.cs", "key enter"))
    // Counts the folder's entries while the rejected name is still pending, to prove escape writes
    // nothing.
    val before = Files.list(shop.resolve("App/Services")).count()
    run("key escape")
    assertEquals(before, Files.list(shop.resolve("App/Services")).count())
    // The dropped placeholder must not leave an empty row behind in the tree.
    assertFalse(tree().lines().any { it.isBlank() })
    run("select Services", "action new-folder", "type Data", "key enter")
    assertTrue(Files.isDirectory(shop.resolve("App/Services/Data")))
    // The first rename needs no select because the newly created Data folder holds the cursor; the
    // assertion below shows it became Repos.
    run("action initiate-renaming", "type Repos", "key enter", "select Order.cs", "action initiate-renaming", "type Sale.cs", "key enter")
    assertTrue(Files.isDirectory(shop.resolve("App/Services/Repos")) && shop.resolve("App/Models/Sale.cs").exists())
  }

  @Test
  fun `a new solution folder goes into the sln, a file, a folder and a project are renamed on disk and in the tree`() {
    // Before any row is selected, running tests is not offered.
    assertEquals("not available", run("action dotnet/solution/run-unit-tests"))
    // A solution folder is written to the sln with its name twice, as `"Libs", "Libs"`.
    run("select Solution 'Shop'", "action dotnet/solution/initiate-solution-folder-creation", "type Libs", "key enter")
    assertTrue(sln.contains("\"Libs\", \"Libs\""))
    // With a project row selected, the new solution folder still goes into the sln.
    run("select App", "action dotnet/solution/initiate-solution-folder-creation", "type Tools", "key enter")
    assertTrue(sln.contains("\"Tools\", \"Tools\""))
    assertEquals("not available", run("action dotnet/add-existing-project"))
    // Renaming a project renames its .csproj on disk and its entry in the sln, while the folder
    // keeps the name App.Tests.
    run("select App.Tests", "action dotnet/solution/initiate-renaming", "type Shop.Tests", "key enter")
    assertTrue(shop.resolve("App.Tests/Shop.Tests.csproj").exists() && sln.contains("\"Shop.Tests\""))
    // Renaming the Models folder moves its contents, so Item.cs is then found under App/Domain.
    run("expand App", "select Models", "action dotnet/solution/initiate-renaming", "type Domain", "key enter")
    run("expand Services", "select Cart.cs", "action dotnet/solution/initiate-renaming", "type Basket.cs", "key enter")
    assertTrue(shop.resolve("App/Domain/Item.cs").exists() && shop.resolve("App/Services/Basket.cs").exists())
    // Checks the rows' order after the renames: Domain before Services, Basket.cs before
    // Program.cs, then Shop.Tests, Solution Items and Libs.
    assertTrue(Regex("Domain\\n.*Services\\n.*Basket.cs\\n.*Program.cs\\n.*Shop.Tests\\n.*Solution Items\\n.*Libs").containsMatchIn(tree()), tree())
  }

  @Test
  fun `deleting asks first, cancel keeps the item, confirm removes a file, and a project with its files when ticked`() {
    run("expand App", "expand Services", "select Cart.cs")
    // The confirmation comes back as one text: title, question, then numbered choices.
    assertEquals("Delete\nDo you want to delete 'Cart.cs'?\n1. Cancel\n2. Delete", run("action delete-file-or-folder"))
    // Escape acts as Cancel: the file stays on disk.
    run("key escape")
    assertTrue(shop.resolve("App/Services/Cart.cs").exists())
    run("action delete-file-or-folder", "choose 2")
    assertFalse(shop.resolve("App/Services/Cart.cs").exists() || tree().contains("Cart.cs"))
    // A project's dialog differs from a file's: entry 2 here leaves App.Tests in the sln.
    run("select App.Tests", "action delete-file-or-folder", "choose 2")
    assertTrue(sln.contains("App.Tests"))
    // Choosing 1 ticks the `Remove attached files` box and keeps the dialog open; 3 then deletes
    // the project from the sln and its folder from disk.
    assertTrue(run("action delete-file-or-folder", "choose 1").contains("1. [x] Remove attached files"))
    run("choose 3")
    assertFalse(sln.contains("App.Tests") || shop.resolve("App.Tests").exists() || tree().contains("App.Tests"))
  }

  @Test
  fun `cut and paste moves a file, copy and paste copies it, the moved item gets the cursor, undo and redo revert and repeat`() {
    run("expand App", "expand Services", "select Cart.cs", "action dotnet/solution/cut-file", "select Models", "action dotnet/solution/paste-file")
    assertTrue(shop.resolve("App/Models/Cart.cs").exists() && !shop.resolve("App/Services/Cart.cs").exists())
    // After the move, the cursor follows the file into Models.
    assertTrue(tree().contains("      Models\n>       Cart.cs"), tree())
    run("action dotnet/solution/copy-file", "select Services", "action dotnet/solution/paste-file")
    assertTrue(shop.resolve("App/Models/Cart.cs").exists() && shop.resolve("App/Services/Cart.cs").exists())
    // The first undo reverts the copy, so only the copy in Services disappears.
    run("action dotnet/solution/undo")
    assertFalse(shop.resolve("App/Services/Cart.cs").exists())
    // The second undo reverts the move, putting Cart.cs back in Services.
    run("action dotnet/solution/undo")
    assertTrue(shop.resolve("App/Services/Cart.cs").exists() && !shop.resolve("App/Models/Cart.cs").exists())
    // Redo repeats the move, but the row is not marked with the cursor afterwards.
    run("action dotnet/solution/redo")
    assertTrue(shop.resolve("App/Models/Cart.cs").exists())
    assertTrue(tree().contains("      Models\n        Cart.cs"), tree())
  }

  @Test
  fun `a new project and an existing project file are added to the sln, other files are not taken`() {
    // Types the name Core and picks two entries in the panels that follow; the project is created
    // at Core/Core.csproj and added to the sln.
    run("select Solution 'Shop'", "action dotnet/solution/new-project", "type Core", "choose 4", "choose 6")
    assertTrue(shop.resolve("Core/Core.csproj").exists() && sln.contains("\"Core\", \"Core\\Core.csproj\""))
    val ext = Files.createDirectories(temp.resolve("Ext"))
    // A project file outside the solution folder, a copy of App.csproj named Ext.csproj.
    Files.copy(shop.resolve("App/App.csproj"), ext.resolve("Ext.csproj"))
    // A file that is not a project is not added to the sln.
    run("action dotnet/add-existing-project", "type $shop/README.md", "key enter")
    assertFalse(sln.contains("README.md\", "))
    // The panel is closed even though the file was refused.
    assertEquals("no panel", run("panel"))
    run("action dotnet/add-existing-project", "type $ext/Ext.csproj", "key enter")
    // The outside project is added under its file name and shown at the top level of the solution.
    assertTrue(sln.contains("\"Ext\""), sln)
    assertTrue(tree().contains("    Ext"))
  }

  @Test
  fun `the menu lists what applies to a project, a folder and a file, its entries work, the tree taking the keyboard closes it`() {
    run("select App")
    val project = run("menu")
    // A project's menu includes build; a folder's menu below has Cut but no Build Project.
    assertTrue(project.contains("New Folder…") && project.contains("Delete…") && project.contains("Build Project"), project)
    // Escape closes the project menu before the next selection.
    run("key escape", "expand App", "select Models")
    val folder = run("menu")
    assertTrue(folder.contains("New Folder…") && folder.contains("Cut") && !folder.contains("Build Project"), folder)
    run("expand Models", "select Item.cs")
    // Selecting a row gives the keyboard to the tree, which closes any menu.
    assertEquals("no panel", run("panel"))
    // A file's menu starts with these nine numbered entries; the later choose calls rely on this
    // numbering.
    assertTrue(run("menu").startsWith("1. New File…\n2. New Folder…\n3. Open In › Files\n4. Rename…\n5. Delete…\n6. Cut\n7. Copy\n8. Copy Path\n9. Copy Relative Path"))
    run("choose 8")
    // Copy Path puts the absolute path on the clipboard.
    assertEquals("${shop.resolve("App/Models/Item.cs")}", run("clipboard"))
    run("menu", "choose 9")
    // Copy Relative Path is relative to the solution folder and uses forward slashes.
    assertEquals("App/Models/Item.cs", run("clipboard"))
    assertEquals("files tree at ${shop.resolve("App/Models/Item.cs")}", run("menu", "choose 3"))
    run("menu", "choose 4", "type Thing.cs", "key enter")
    assertTrue(shop.resolve("App/Models/Thing.cs").exists())
  }

  @Test
  fun `a right press opens the row's menu, a dragged row moves into a folder or solution folder and back on undo, a file takes none`() {
    run("expand App", "expand Services")
    // A right press on a row opens the same menu that the menu command gives for a selected file.
    assertTrue(run("right-click Cart.cs").startsWith("1. New File…\n2. New Folder…\n3. Open In › Files\n4. Rename…"))
    assertEquals("no panel", run("key escape", "panel"))
    run("right-click Cart.cs", "choose 4", "type Basket.cs", "key enter")
    // Dragging a file onto a folder moves it on disk, and the cursor follows it.
    run("drag Basket.cs Models")
    assertTrue(shop.resolve("App/Models/Basket.cs").exists() && tree().contains("      Models\n>       Basket.cs"), tree())
    // Undo reverts the drag like any other move.
    run("action dotnet/solution/undo")
    assertTrue(shop.resolve("App/Services/Basket.cs").exists())
    val before = tree()
    // Dropping onto a file is ignored, so the tree stays exactly as it was.
    run("drag Program.cs Basket.cs")
    assertEquals(before, tree())
    run("drag App.Tests Solution Items")
    // Dropping a project on a solution folder writes a line pairing two project GUIDs into the
    // sln. The tree then shows App.Tests under Solution Items with the cursor.
    assertTrue(sln.contains("{6B2A1D3F-4C8E-4F9B-8D72-1E3C5A7B9F21} = {7C3B2E4A-5D9F-4A0C-9E83-2F4D6B8C0A32}") && tree().contains("    Solution Items\n>     App.Tests"))
  }

  @Test
  fun `a backend failure shows an error notification and leaves the tree as it was`() {
    run("select Solution 'Shop'")
    val before = tree()
    // App already exists, so the backend refuses to create it; the failure arrives as an error
    // notification.
    run("action dotnet/solution/new-project", "type App", "choose 6")
    assertTrue(run("notifications").contains("[error]"))
    // After closing what is left open, the tree must match the snapshot taken before.
    run("key escape")
    assertEquals(before, tree())
  }
}
