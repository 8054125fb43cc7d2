// Stand-in for the host's file system service (fleet.common.fs).
package fleet.common.fs

import fleet.api.FileAddress
import fleet.api.FsPath
import java.nio.file.Files

/** The file system of the host [hostId]; every host here is this machine. */
class FsService(val hostId: String) {
  fun address(path: String): FileAddress = FileAddress(hostId, FsPath.of(path))

  fun exists(address: FileAddress): Boolean = Files.exists(address.toNioPath())
}

fun fsService(address: FileAddress): FsService? = FsService(address.hostId)
