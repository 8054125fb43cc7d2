// Stand-in for the .NET backend (package backend): completion values for project files.
package backend

import fleet.api.FileAddress
import fleet.plugins.dotnet.common.api.AddReferenceItemStatus
import fleet.plugins.dotnet.common.api.CompletionBatch
import fleet.plugins.dotnet.common.api.CompletionBatches
import fleet.plugins.dotnet.common.api.FrameworkItem
import fleet.plugins.dotnet.common.api.LangVersionItem
import fleet.plugins.dotnet.common.api.MsBuildProjectCompletionResponse
import fleet.plugins.dotnet.common.api.PackageVersionItem
import fleet.plugins.dotnet.common.api.ProjectReferenceItem
import fleet.plugins.dotnet.common.services.MsBuildProjectCompletionService
import java.io.File
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlinx.coroutines.channels.Channel

/**
 * Completion in the project files of the [backend]'s folder: the target frameworks and language versions this
 * backend knows, the packages and versions of the local NuGet package folder (`<folder>/<id>/<version>`: the system
 * property `nuget.packages`, else `NUGET_PACKAGES`, else `~/.nuget/packages`), the projects of the solution.
 */
class BackendMsBuildProjectCompletionService(private val backend: Backend) : MsBuildProjectCompletionService {
  private val frameworks = "net9.0 net8.0 net7.0 net6.0 net5.0 netcoreapp3.1 netstandard2.1 netstandard2.0 net48 net472 net462"
  private val languageVersions = (listOf("13", "12", "11", "10", "9", "8", "7.3", "7.2", "7.1", "7", "6", "5", "4", "3").map { LangVersionItem(it, "C# $it") } +
                                  LangVersionItem("ISO-2", "C# 2") + LangVersionItem("ISO-1", "C# 1") +
                                  LangVersionItem("default", "Latest major version") + LangVersionItem("latest", "Latest version, minor ones included") +
                                  LangVersionItem("latestmajor", "Latest major version") + LangVersionItem("preview", "Preview features"))

  private val packagesFolder: File
    get() = File(System.getProperty("nuget.packages") ?: System.getenv("NUGET_PACKAGES") ?: "${System.getProperty("user.home")}/.nuget/packages")

  // the project files that the folder's solution files list
  private fun solutionProjects(): List<Path> = backend.dir.toFile().walk().maxDepth(2).filter { it.extension == "sln" }.flatMap { sln ->
    Regex("""^Project\("[^"]*"\)\s*=\s*"[^"]*",\s*"([^"]+proj)"""", RegexOption.MULTILINE).findAll(sln.readText())
      .map { sln.toPath().resolveSibling(it.groupValues[1].replace('\\', '/')).normalize() }
  }.distinct().toList()

  private fun references(project: Path): List<Path> = if (!project.exists()) emptyList() else
    Regex("""<ProjectReference\s+Include="([^"]+)"""").findAll(project.readText())
      .map { project.resolveSibling(it.groupValues[1].replace('\\', '/')).normalize() }.toList()

  private fun reaches(from: Path, to: Path, seen: MutableSet<Path> = mutableSetOf()): Boolean =
    references(from).any { it == to || seen.add(it) && reaches(it, to, seen) }

  private fun <T> answer(projectFile: FileAddress, value: T) =
    MsBuildProjectCompletionResponse(projectFile.toNioPath().normalize() in solutionProjects(), value)

  private fun <T> batches(items: List<T>) =
    CompletionBatches(Channel<CompletionBatch<T>>(Channel.UNLIMITED).apply { items.chunked(50).forEach { trySend(CompletionBatch(it)) }; close() })

  override suspend fun getAvailableProjectLanguageVersions(projectFile: FileAddress) = answer(projectFile, languageVersions)

  override suspend fun getAvailableTargetFrameworks(projectFile: FileAddress) = answer(projectFile, frameworks.split(' ').map(::FrameworkItem))

  override suspend fun getPackages(projectFile: FileAddress, prefix: String) = answer(projectFile, batches(
    packagesFolder.listFiles().orEmpty().filter { it.isDirectory && it.name.startsWith(prefix, true) }.map { it.name }.sorted()))

  override suspend fun getPackageVersions(projectFile: FileAddress, packageId: String) = answer(projectFile, batches(
    File(packagesFolder, packageId.lowercase()).listFiles().orEmpty().filter { it.isDirectory }.map { PackageVersionItem(it.name, '-' in it.name) }))

  override suspend fun getProjectReferences(projectFile: FileAddress): MsBuildProjectCompletionResponse<List<ProjectReferenceItem>> {
    val self = projectFile.toNioPath().normalize()
    return answer(projectFile, solutionProjects().map { project ->
      val status = when {
        project == self -> AddReferenceItemStatus.ReferenceToSelf
        !project.exists() -> AddReferenceItemStatus.Missing
        project in references(self) -> AddReferenceItemStatus.AlreadyAdded
        reaches(project, self) -> AddReferenceItemStatus.ProjectWillAddCircular
        else -> AddReferenceItemStatus.None
      }
      ProjectReferenceItem(self.parent.relativize(project).joinToString("\\"), status, project.toString())
    })
  }
}
