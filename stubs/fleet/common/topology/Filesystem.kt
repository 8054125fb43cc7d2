// Stand-in for the host's file systems by host (fleet.common.topology).
package fleet.common.topology

import fleet.api.FileAddress
import fleet.api.FileSystemApi
import java.nio.file.Path

/** The file system of a host and the user's home there. */
class Filesystem(val hostId: String, val fs: FileSystemApi, val userHome: FileAddress?) {
  companion object {
    /** The local host's file system; no other host is reachable in the stand-in. */
    fun lookup(hostId: String): Filesystem? =
      if (hostId == FileAddress.LOCAL) Filesystem(hostId, FileSystemApi(), System.getProperty("user.home")?.let { FileAddress.of(Path.of(it)) }) else null
  }
}
