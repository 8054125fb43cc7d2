// Stand-in for the .NET backend: diagnostic dumps of the opened folder's project model.
package backend

import fleet.api.FileAddress
import fleet.plugins.dotnet.common.api.DumpAction
import fleet.plugins.dotnet.common.services.DumpActionsService
import java.nio.file.Files
import kotlin.io.path.extension
import kotlin.io.path.readLines

/** Writes what [backend] read of its folder: the solutions with the projects they list, the projects with their files. */
class DumpActions(private val backend: Backend) : DumpActionsService {
  override suspend fun getDumpActions(): List<DumpAction> =
    listOf(DumpAction("solutions", "Dump Solutions"), DumpAction("projects", "Dump Projects"))

  override suspend fun dumpToFile(id: String): FileAddress {
    val dir = backend.dir
    val text = when (id) {
      "solutions" -> backend.files { it.extension == "sln" }.joinToString("") { sln ->
        "${dir.relativize(sln)}\n" + sln.readLines().mapNotNull { projectLine.find(it) }.joinToString("") { "  ${it.groupValues[1]}: ${it.groupValues[2]}\n" }
      }
      "projects" -> backend.projects.joinToString("") { project ->
        val folder = project.path.parent
        "${dir.relativize(project.path)}\n  sdk: ${project.sdk}\n  technology: ${project.technology}\n" +
        "  target frameworks: ${project.targetFrameworks.joinToString()}\n" +
        backend.files { it.startsWith(folder) && it.extension == "cs" }.joinToString("") { "  ${folder.relativize(it)}\n" }
      }
      else -> throw IllegalArgumentException("no dump action $id")
    }
    val file = Files.createTempDirectory("dotnet-dump").resolve("$id.txt")
    Files.writeString(file, "# ${backend.root.fileAddress}\n$text")
    return FileAddress.of(file)
  }

  private companion object {
    // Project("{type}") = "Name", "Path", "{id}"
    val projectLine = Regex("""^Project\("\{[^}]*\}"\)\s*=\s*"([^"]*)",\s*"([^"]*)"""")
  }
}
