// Stand-in for the host's file addresses (fleet.api).
package fleet.api

import java.io.File
import java.nio.file.Path
import kotlinx.serialization.Serializable

/** A path on a host's file system, as its names from the root. */
@Serializable
data class FsPath(val components: List<String>) {
  val name: String get() = components.lastOrNull() ?: ""

  /** The path as the operating system writes it. */
  fun joinToString(): String =
    components.joinToString(File.separator, prefix = if (components.firstOrNull()?.endsWith(":") == true) "" else File.separator)

  companion object {
    fun of(path: String): FsPath = FsPath(path.split('/', '\\').filter { it.isNotEmpty() })
  }
}

/** A file or folder on a host; [LOCAL] is this machine. */
@Serializable
data class FileAddress(val hostId: String, val path: FsPath) {
  fun toNioPath(): Path = Path.of(path.joinToString())

  override fun toString(): String = path.joinToString()

  companion object {
    const val LOCAL = "local"

    fun of(path: Path): FileAddress = FileAddress(LOCAL, FsPath.of(path.toAbsolutePath().normalize().toString()))
  }
}

val FileAddress.name: String get() = path.name

val FileAddress.extension: String get() = name.substringAfterLast('.', "")

fun FileAddress.parent(): FileAddress? = if (path.components.isEmpty()) null else copy(path = FsPath(path.components.dropLast(1)))

fun FileAddress.child(name: String): FileAddress = copy(path = FsPath(path.components + name))

fun FileAddress.startsWith(other: FileAddress): Boolean =
  hostId == other.hostId && path.components.take(other.path.components.size) == other.path.components
