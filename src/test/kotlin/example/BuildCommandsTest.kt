/*
 * Drives a host through text commands against the samples/Shop solution. Each test checks both the
 * command replies and the RunEntity records that the build, attach and selector actions leave
 * behind. Expected working directories and command lines are built from the absolute sample path,
 * so they hold wherever the checkout lies.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.frontend.run.api.RunEntity
import fleet.kernel.change
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.copyToRecursively
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BuildCommandsTest : HostTest() {
  private val shop = Path.of("samples/Shop").toAbsolutePath()

  /**
   * Each entry pairs the working directory plus the command line minus its first element, the
   * program, with the run's state. This lets expected lists start at the verb.
   */
  private fun runs() = byEntityType(RunEntity::class).map { listOf(it.configuration.task.workingDirectory.toString()) + it.commandLine.drop(1) to it.state }

  private fun openShop(solution: Boolean = true) {
    run("open samples/Shop")
    // Opens the solution through the action and picks the first offered choice.
    if (solution) run("action dotnet/open-solution").also { run("choose 1") }
  }

  @Test
  fun `build, rebuild and clean the solution and build the project from an editor, not for a file outside any solution`() {
    openShop()
    run("open-file samples/Scripts/hello.cs")
    // hello.cs lies outside the opened solution, so the solution action is refused.
    assertEquals("not available", run("action dotnet/build-solution"))
    run("open-file samples/Shop/App/Program.cs")
    listOf("build-solution", "rebuild-solution", "clean-solution", "build-project").forEach { assertEquals("done", run("action dotnet/$it")) }
    val sln = "$shop/Shop.sln"
    // A rebuild is a build with --no-incremental. The project build passes the solution directory,
    // with a trailing slash, as a property and runs from the solution folder.
    assertEquals(listOf(listOf("$shop", "build", sln), listOf("$shop", "build", sln, "--no-incremental"), listOf("$shop", "clean", sln),
                        listOf("$shop", "build", "$shop/App/App.csproj", "-p:SolutionDir=$shop/")), runs().map { it.first })
    // A missing dotnet program is accepted as well as any exit code, so this test does not depend
    // on an installed SDK.
    assertTrue(runs().all { it.second == "program missing: dotnet" || it.second.startsWith("exit code") }, "${runs()}")
    assertTrue(run("runs").contains("Build App.csproj (dotnet-build) in $shop\n"))
  }

  @Test
  fun `a virtual solution builds the project alone and not the solution, more than one active solution for a root is an error`() {
    openShop(solution = false)
    run("open-file samples/Shop/App/Program.cs")
    // Each call adds a new entity for the one open root rather than replacing an earlier one, so
    // the second call leaves two.
    fun activeSolution(virtual: Boolean) = host.kernel.run {
      change {
        new(ActiveSolutionFileEntity::class) {
          root = SharedProjectRootEntity.all().single()
          fileAddress = FileAddress.of(shop.resolve("Shop.sln"))
          isVirtual = virtual
        }
      }
    }
    activeSolution(virtual = true)
    assertEquals("not available", run("action dotnet/build-solution"))
    assertEquals("done", run("action dotnet/build-project"))
    // Unlike a real solution, the project builds from its own folder and without the SolutionDir
    // property.
    assertEquals(listOf(listOf("$shop/App", "build", "$shop/App/App.csproj")), runs().map { it.first })
    activeSolution(virtual = false)
    // The second, non-virtual entity makes the action fail with the message of single(), which is
    // read through host.execute.
    assertTrue(host.execute("action dotnet/build-solution").startsWith("error: Collection contains more than one matching element"))
  }

  @Test
  fun `a file of two projects changes its project, a project of two frameworks its framework, a file of one project neither`() {
    openShop()
    run("open-file samples/Shop/App/Models/Item.cs")
    assertEquals("dotnet/show-project-context-selector: App", run("status"))
    // Item.cs belongs to both App and App.Tests, so the selector offers both, with App chosen
    // first.
    assertEquals(listOf("Change Project Context", "› ", "1. App", "2. App.Tests"), run("action dotnet/show-project-context-selector").lines())
    run("choose 2")
    // App.Tests targets two frameworks, so choosing it brings in the framework selector, starting
    // at net6.0.
    assertEquals(listOf("dotnet/show-project-context-selector: App.Tests", "dotnet/show-target-framework-selector: net6.0"), run("status").lines())
    assertEquals(listOf("Change Target Framework", "› ", "1. net6.0", "2. net8.0"), run("action dotnet/show-target-framework-selector").lines())
    run("choose 2")
    assertEquals("dotnet/show-target-framework-selector: net8.0", run("status").lines()[1])
    run("open-file samples/Shop/App/Program.cs")
    // Program.cs belongs to one project with one framework, so neither selector is shown.
    assertEquals("no status bar items", run("status"))
    assertEquals("not available", run("action dotnet/show-project-context-selector"))
    assertEquals("not available", run("action dotnet/show-target-framework-selector"))
  }

  @Test
  fun `build tools are offered while the root is active, an added runtime is stored and builds, reset clears the choice`() {
    openShop()
    val settings = run("settings").lines()
    assertEquals(2, settings.size)
    // One line each for the .NET CLI and MSBuild, both auto-detected before anything is added.
    assertTrue(settings[0].startsWith(".NET CLI for $shop: detected ") && settings[1].startsWith("MSBuild for $shop: detected "), "$settings")
    assertEquals("added /bin/echo", run("settings add dotnet-cli /bin/echo"))
    assertTrue(run("settings").lines()[0].endsWith("chosen /bin/echo, in host settings [DotnetCli(path=/bin/echo)]"))
    run("open-file samples/Shop/App/Program.cs")
    run("action dotnet/build-solution")
    // /bin/echo stands in for the CLI, so the run's output simply repeats its arguments and ends
    // with exit code 0.
    assertTrue(run("runs").endsWith("$ /bin/echo build $shop/Shop.sln\n  exit code 0\n  | build $shop/Shop.sln"))
    run("action dotnet/reset-build-tools")
    // Reset clears the choice, but the added tool stays in host settings.
    assertTrue(run("settings").lines()[0].endsWith("chosen none, in host settings [DotnetCli(path=/bin/echo)]"))
    // Waits for the kernel to go idle so the next settings reply reflects the change.
    fun activate(active: Boolean) = host.kernel.run { change { SharedProjectRootEntity.all().single().isActive = active } }.also { host.kernel.awaitIdle() }
    activate(false)
    // With the root inactive, no tools are offered.
    assertEquals("no runtime settings", run("settings"))
    activate(true)
    assertEquals(2, run("settings").lines().size)
  }

  @Test
  @OptIn(kotlin.io.path.ExperimentalPathApi::class)
  fun `attach to a local process by pid, and to Unity by host and port only while the Unity marker exists`() {
    openShop()
    // Attaches to the test's own process, so the pid is one that is sure to exist.
    val pid = ProcessHandle.current().pid()
    assertEquals("dotnet: Ok", run("attach $pid"))
    assertEquals("not available", run("attach-unity localhost 56000"))
    val unity = temp.resolve("Game")
    shop.copyToRecursively(unity, followLinks = false)
    Files.createDirectories(unity.resolve("ProjectSettings"))
    // Writing this file under ProjectSettings marks the copied project as Unity; before that,
    // Unity attach is refused.
    Files.writeString(unity.resolve("ProjectSettings/ProjectVersion.txt"), "m_EditorVersion: 2022.3.0f1\n")
    run("open $unity")
    assertEquals("attaching to localhost:56000", run("attach-unity localhost 56000"))
    val tasks = byEntityType(RunEntity::class).map { it.configuration.task.type to it.commandLine }
    // One run per attach: the pid goes to netcoredbg, and host and port go to sdb as a single
    // connect argument.
    assertEquals(listOf("dotnet-attach" to listOf("netcoredbg", "--interpreter=cli", "--attach", "$pid"), "mono-attach" to listOf("sdb", "connect localhost 56000")), tasks)
    // The attach data carries the pid and the JVM's reported architecture as JSON.
    assertTrue(run("runs").contains("data: {\"pid\":$pid,\"platform\":\"${System.getProperty("os.arch")}\"}"))
  }
}
