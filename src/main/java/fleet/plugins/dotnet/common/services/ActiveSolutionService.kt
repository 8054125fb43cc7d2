package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.ProjectRootId

interface ActiveSolutionService : Entity {
  /**
   * Opens [file] as the active solution of the project root [id], or closes it when [file] is null;
   * [byUser] tells that the user chose it.
   */
  suspend fun setActiveSolution(id: ProjectRootId, file: FileAddress?, byUser: Boolean)
}
