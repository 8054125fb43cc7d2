package fleet.plugins.dotnet.frontend.features.projectModel

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.api.name
import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.user.currentUser
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewUndoGroupKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.handleProjectModelAnswer
import fleet.util.UID
import kotlinx.coroutines.sync.withLock

/** Solution edits the dotnet CLI makes, run by the backend as undoable edits. */
object DotnetCliOperations {
  /** Adds [project] to [solution] under the solution folders [solutionFolder]; [userHome] is the CLI's home. */
  suspend fun addExistingDotnetProject(solution: FileAddress, userHome: FileAddress, project: FileAddress, solutionFolder: List<String>) {
    val tree = byEntityType(ProjectModelTreeEntity::class).firstOrNull() ?: return
    val undoService = UndoService.service() ?: return
    withEntities(tree) {
      tree.modificationMutex.withLock {
        doGroupedOperation(undoService, currentUser(), SolutionViewUndoGroupKey("Add '${project.name}'", UID.random()).toAttributes()) {
          handleProjectModelAnswer(tree.owner.addExistingProject(solution, project, solutionFolder))
        }
      }
    }
  }
}
