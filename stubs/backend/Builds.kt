// Stand-in for the .NET backend: builds, test and attach runs, the runtimes found on this machine, the context of opened C# files.
package backend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.isReadyForRequests
import fleet.api.parent
import fleet.common.document.DocumentEntity
import fleet.common.fs.SharedProjectRootStatusEntity
import fleet.common.fs.fsService
import fleet.common.run.api.RunTaskRunner
import fleet.common.run.api.findProgram
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.queryAsFlow
import fleet.kernel.saga
import fleet.kernel.waitFor
import fleet.plugins.dotnet.common.api.DocumentStateResult
import fleet.plugins.dotnet.common.api.DotnetProjectDescriptor
import fleet.plugins.dotnet.common.api.FleetDotnetProjectContext
import fleet.plugins.dotnet.common.api.UnitySolutionMarkerEntity
import fleet.plugins.dotnet.common.entities.DotnetDocumentStateEntity
import fleet.plugins.dotnet.common.entities.DotnetProjectPropertiesEntity
import fleet.plugins.dotnet.common.entities.DotnetRuntimeEntity
import fleet.plugins.dotnet.common.entities.TargetFramework
import fleet.plugins.dotnet.common.entities.TargetFrameworkContext
import fleet.plugins.dotnet.common.features.build.DotnetBuildRequest
import fleet.plugins.dotnet.common.features.debugger.DotnetProcessAttachTask
import fleet.plugins.dotnet.common.features.debugger.MonoProcessAttachTask
import fleet.plugins.dotnet.common.features.projectModel.dotnetRuntimeKind
import fleet.plugins.dotnet.common.features.projectModel.getActiveDetectedDotnetCli
import fleet.plugins.dotnet.common.features.projectModel.getActiveUserDotnetCli
import fleet.plugins.dotnet.common.features.projectModel.msBuildRuntimeKind
import fleet.plugins.dotnet.common.features.projectModel.toRuntimeDescription
import fleet.plugins.dotnet.common.features.run.DotnetUnitTestRunTask
import fleet.plugins.dotnet.common.features.run.PathType
import fleet.plugins.dotnet.common.features.settings.DotnetCli
import fleet.plugins.dotnet.common.features.settings.MsBuild
import fleet.plugins.dotnet.common.services.DotnetBuildService
import fleet.protocol.run.RunTask
import fleet.toolchain.common.api.SharedRuntimeEntity
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.nameWithoutExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Builds and runs for [backend]'s folder: `dotnet` command lines (the user's .NET CLI, else the detected one, else `dotnet`)
 * for builds and tests, the debuggers' ones for attaching. While the root lives it publishes the runtimes found on the PATH
 * (`dotnet`; `msbuild` or `xbuild`), the Unity marker of a Unity project, and for each opened `.cs` file the projects holding
 * it (the one whose folder holds it active) with the target frameworks of the active one (the first active).
 */
class Builds(private val backend: Backend) : DotnetBuildService, RunTaskRunner {
  private val made = mutableListOf<Entity>()

  init {
    saga(Kernel.current.scope, backend.root, name = "builds ${backend.dir}") { serve() }
  }

  override suspend fun createBuildRunTask(request: DotnetBuildRequest): RunTask =
    RunTask("${request.target} ${request.name}", BUILD, (request.solution ?: request.project!!).parent()!!, Json.encodeToJsonElement(request))

  override suspend fun calculateProjectPath(descriptor: DotnetProjectDescriptor): FileAddress? =
    backend.projects.firstOrNull { it.descriptor == descriptor }?.let { FileAddress.of(it.path) }

  override fun commandLines(task: RunTask): List<List<String>>? = when (task.type) {
    BUILD -> Json.decodeFromJsonElement<DotnetBuildRequest>(task.data).let { request ->
      val file = (request.project ?: request.solution!!).toString()
      val inSolution = listOfNotNull(request.solution?.takeIf { request.project != null }?.let { "-p:SolutionDir=${it.parent()}${File.separator}" })
      listOf(listOf(dotnet()) + when (request.target) {
        "Clean" -> listOf("clean", file)
        "Rebuild" -> listOf("build", file, "--no-incremental")
        else -> listOf("build", file)
      } + inSolution)
    }
    DotnetUnitTestRunTask.TYPE -> Json.decodeFromJsonElement<DotnetUnitTestRunTask>(task.data).let { tests ->
      when (tests.pathType) {
        PathType.SolutionFolder -> solutionFolderProjects(task.workingDirectory.toNioPath(), tests.reference).map { it.toString() }
        null -> listOf(tests.reference)
      }.map { listOf(dotnet(), "test", it) }
    }
    DotnetProcessAttachTask.TYPE -> listOf(listOf("netcoredbg", "--interpreter=cli", "--attach", Json.decodeFromJsonElement<DotnetProcessAttachTask>(task.data).pid.toString()))
    MonoProcessAttachTask.TYPE -> Json.decodeFromJsonElement<MonoProcessAttachTask>(task.data).address.let { listOf(listOf("sdb", "connect ${it.substringBeforeLast(':')} ${it.substringAfterLast(':')}")) }
    else -> null
  }

  private fun dotnet(): String = (backend.root.getActiveUserDotnetCli() ?: backend.root.getActiveDetectedDotnetCli())?.fileAddress?.toString() ?: "dotnet"

  // the projects below the solution folder [reference] ("A\B") of the solutions in [dir]
  private fun solutionFolderProjects(dir: Path, reference: String): List<Path> = backend.files { it.extension == "sln" && it.parent == dir }.flatMap { path ->
    val sln = SolutionFile(path)
    fun below(guid: String?): List<SolutionFile.Entry> = sln.entries.filter { it.parent == guid }.flatMap { if (it.isFolder) below(it.guid) else listOf(it) }
    val folder = reference.split('\\').fold<String, String?>(null) { parent, name ->
      sln.entries.firstOrNull { it.isFolder && it.parent == parent && it.name == name }?.guid ?: return@flatMap emptyList()
    }
    below(folder).map { sln.resolve(it.path) }
  }

  private suspend fun serve() {
    try {
      detectRuntimes()
      if (Files.isRegularFile(backend.dir.resolve("ProjectSettings/ProjectVersion.txt"))) change { made += new(UnitySolutionMarkerEntity::class) }
      waitFor { lookup(SharedProjectRootStatusEntity::root, backend.root).any { it.status.isReadyForRequests() } }
      launchOnEachEntity<DocumentEntity> { trackDocument(it) }
    }
    finally {
      withContext(NonCancellable) { change { made.forEach(::delete) } }
    }
  }

  private suspend fun detectRuntimes() {
    val fs = fsService(backend.root.fileAddress)!!
    val dotnet = findProgram("dotnet")?.let { DotnetCli(it.toString()).toRuntimeDescription(fs) }
    val msBuild = (findProgram("msbuild") ?: findProgram("xbuild"))?.let { program ->
      val version = withContext(Dispatchers.IO) { runCatching { ProcessBuilder(program.toString(), "-version").start().inputStream.bufferedReader().readLines().last() } }
      MsBuild(program.toString(), version.getOrDefault("")).toRuntimeDescription(fs)
    }
    change {
      for ((kind, detected) in listOf(dotnetRuntimeKind to dotnet, msBuildRuntimeKind to msBuild)) {
        made += new(DotnetRuntimeEntity::class) {
          root = backend.root
          this.kind = kind
          this.detected = detected
        }
        made += new(SharedRuntimeEntity::class) {
          this.kind = kind
          sharedProjectRootEntity = backend.root
        }
      }
    }
  }

  private suspend fun trackDocument(document: DocumentEntity) {
    val file = document.fileAddress.toNioPath()
    if (!file.startsWith(backend.dir) || file.extension != "cs") return
    val projects = backend.projects.filter { it.holds(file) }.sortedByDescending { file.startsWith(it.path.parent) }
    val state = change {
      new(DotnetDocumentStateEntity::class) {
        this.document = document
        root = backend.root
        producer = this@Builds
        state = if (projects.isEmpty()) DocumentStateResult.OpenedWithoutCodeInsight
        else DocumentStateResult.OpenedWithCodeInsight(projects.mapIndexed { i, it -> FleetDotnetProjectContext(it.descriptor, it.descriptor.name, i == 0) })
      }
    }
    try {
      // the properties of the project that is active for the document, as it changes
      queryAsFlow { (state.state as? DocumentStateResult.OpenedWithCodeInsight)?.projects?.firstOrNull { it.isActive }?.descriptor }.collect { descriptor ->
        val project = projects.firstOrNull { it.descriptor == descriptor } ?: return@collect
        change {
          if (lookupOne(DotnetProjectPropertiesEntity::descriptor, project.descriptor) == null) made += new(DotnetProjectPropertiesEntity::class) {
            this.descriptor = project.descriptor
            frameworks = project.targetFrameworks.mapIndexed { i, id -> TargetFrameworkContext(TargetFramework(id, id), i == 0) }
          }
        }
      }
    }
    finally {
      withContext(NonCancellable) { change { delete(state) } }
    }
  }

  companion object {
    const val BUILD = "dotnet-build"
  }
}

private val ProjectFile.descriptor get() = DotnetProjectDescriptor(path.toString(), path.nameWithoutExtension)

// an SDK project holds the sources below its folder (but its output), any project those its `Compile` items name
private fun ProjectFile.holds(file: Path): Boolean =
  sdk != null && file.startsWith(path.parent) && listOf("bin", "obj").none { file.startsWith(path.resolveSibling(it)) } ||
  items("Compile").any { path.resolveSibling(it.getAttribute("Include").replace('\\', '/')).normalize() == file }
