// Stand-in for the host's file system API (fleet.api): the attributes of a file.
package fleet.api

import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path

/** The files of one host. */
class FileSystemApi

data class FileAttributes(val isDirectory: Boolean)

/** The attributes of the file at [path], or null when there is none. */
fun FileSystemApi.fileAttributesOrNull(path: FsPath, followLinks: Boolean): FileAttributes? {
  val options = if (followLinks) emptyArray() else arrayOf(LinkOption.NOFOLLOW_LINKS)
  return Path.of(path.joinToString()).takeIf { Files.exists(it, *options) }?.let { FileAttributes(Files.isDirectory(it, *options)) }
}
