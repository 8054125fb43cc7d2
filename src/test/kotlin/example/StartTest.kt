/*
 * Checks that starting the host loads the .NET plug-in and that opening folders fills the entity
 * store with solution and root state. It also pins the usage events a backend start logs, and
 * checks that highlighting, completion, go-to-definition and line commenting reach the C# and sln
 * providers. Every check goes through HostTest's host text commands or reads entities directly;
 * samples/Shop is only read, never written.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import fleet.common.fs.SharedProjectRootStatusEntity
import fleet.common.fus.StateReporterEntity
import fleet.kernel.plugins.findPluginScope
import fleet.plugins.dotnet.common.entities.SolutionFileEntity
import fleet.plugins.dotnet.frontend.DotnetPlugin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest : HostTest() {
  @Test
  fun `the start loads the plug-in, opens the solution folder, then a folder without a solution`() {
    findPluginScope(DotnetPlugin)
    // Before anything is opened, the start has created exactly one state reporter entity.
    assertEquals(1, byEntityType(StateReporterEntity::class).size)
    run("open samples/Shop")
    // Opening Shop records its one solution file.
    assertEquals(listOf("Shop.sln"), byEntityType(SolutionFileEntity::class).map { it.fileAddress.path.name })
    run("open samples/Scripts")
    // Opening a folder without a solution clears the solution files left from Shop.
    assertEquals(emptySet<SolutionFileEntity>(), byEntityType(SolutionFileEntity::class))
    // The shared root switches to the newly opened folder.
    assertTrue(byEntityType(SharedProjectRootStatusEntity::class).single().root.fileAddress.toString().endsWith("Scripts"))
  }

  @Test
  fun `opening the sample logs the backend's start and the project state from its project files`() {
    run("open samples/Shop")
    // Replaces each duration number with N so the comparison does not depend on timing.
    val events = run("events").lines().map { it.replace(Regex("durationMs=\\d+"), "durationMs=N") }
    // The whole list is compared, so order and count matter: three backend events, then the
    // project state read from the two project files.
    assertEquals(listOf(
      "fleet.dotnet.backend dotnet.backend.start backendCounter=1 activeBackendCount=1",
      "fleet.dotnet.backend dotnet.backend.connected backendCounter=1",
      "fleet.dotnet.backend dotnet.backend.ready backendCounter=1 durationMs=N",
      "fleet.dotnet.project.state projectCount projectsCount2=2",
      "fleet.dotnet.project.state technologies technologies=[.NET Core]",
      "fleet.dotnet.project.state technology technology2=.NET Core count=2",
      "fleet.dotnet.project.state targetFrameworkIds targetFrameworkIds=[net6.0, net8.0]",
      "fleet.dotnet.project.state targetFrameworkId targetFrameworkId2=net6.0 count=1",
      "fleet.dotnet.project.state targetFrameworkId targetFrameworkId2=net8.0 count=2",
    ), events)
  }

  @Test
  fun `highlight goes through the sln highlighter`() {
    val lines = run("highlight samples/Shop/Shop.sln").lines()
    // Entries are line:column of the token's start, its text and its highlight kind.
    assertTrue(lines.containsAll(listOf("6:53 \"App\" field", "6:60 \"App\\App.csproj\" class", "7:1 EndProject keyword")), "$lines")
  }

  @Test
  fun `complete goes through the C# completion provider`() {
    // The first line is the replaced range around the caret at 17:15; the second lists the offered
    // items.
    assertEquals(listOf("17:14-17:19 \"count\"", "items count Total Put Add Describe"), run("complete samples/Shop/App/Services/Cart.cs 17:15").lines())
  }

  @Test
  fun `definition goes through the C# definition provider`() {
    // The count at 17:14 resolves to its declaration at 10:17.
    assertEquals("10:17 count", run("definition samples/Shop/App/Services/Cart.cs 17:14"))
  }

  @Test
  fun `comment toggles a line comment with the C# commenter`() {
    assertEquals("        // this.count = Add(count, 1);", run("comment samples/Shop/App/Services/Cart.cs 17"))
    assertEquals("        this.count = Add(count, 1);", run("comment samples/Shop/App/Services/Cart.cs 17"))
  }
}
