// Stand-in for the host's code packages (fleet.common.code.packages).
package fleet.common.code.packages

import fleet.api.FileAddress
import fleet.api.parent
import java.nio.file.Files
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

/**
 * The package (namespace) of the files of [dir]: the name of the nearest folder at or above it that holds a
 * project file (`*.csproj` and the like), then the folders below that one down to [dir], joined by dots.
 * Null when no folder above holds a project file. [mediaType] is the language of the files.
 */
fun findPackage(dir: FileAddress?, mediaType: String): String? {
  val names = ArrayDeque<String>()
  var folder = dir
  while (folder != null && folder.path.components.isNotEmpty()) {
    names.addFirst(folder.path.name)
    val path = folder.toNioPath()
    if (Files.isDirectory(path) && path.listDirectoryEntries().any { it.isRegularFile() && it.name.endsWith("proj") }) {
      return names.joinToString(".")
    }
    folder = folder.parent()
  }
  return null
}
