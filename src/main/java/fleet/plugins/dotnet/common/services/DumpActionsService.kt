package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.plugins.dotnet.common.api.DumpAction

interface DumpActionsService : Entity {
  suspend fun getDumpActions(): List<DumpAction>

  /**
   * Writes the dump [id] and returns its file.
   */
  suspend fun dumpToFile(id: String): FileAddress
}
