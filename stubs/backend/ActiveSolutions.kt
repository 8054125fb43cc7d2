// Stand-in for the .NET backend: the solution it has open for its folder.
package backend

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.queryAsFlow
import fleet.kernel.saga
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.SolutionFileEntity
import fleet.plugins.dotnet.common.services.ActiveSolutionService
import fleet.plugins.smartMode.common.SmartModeProblemEntity
import fleet.plugins.smartMode.common.SmartModeProblemId
import java.nio.file.Files
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Opens, replaces and closes the active solution of [backend]'s root; while the root has solution files but
 * none is active it reports the smart mode problem "no-active-solution-notification". Both go when the root goes.
 */
class ActiveSolutions(private val backend: Backend) : ActiveSolutionService {
  init {
    saga(Kernel.current.scope, backend.root, name = "no active solution ${backend.dir}") { reportNoActiveSolution() }
  }

  override suspend fun setActiveSolution(id: ProjectRootId, file: FileAddress?, byUser: Boolean) {
    require(file == null || Files.isRegularFile(file.toNioPath())) { "no solution file $file" }
    change {
      val root = SharedProjectRootEntity.idAttr.entities(id).singleOrNull() ?: throw IllegalArgumentException("no project root $id")
      lookup(ActiveSolutionFileEntity::root, root).forEach(::delete)
      if (file != null) new(ActiveSolutionFileEntity::class) {
        this.root = root
        fileAddress = file
        isVirtual = false
      }
    }
  }

  private suspend fun reportNoActiveSolution() {
    val root = backend.root
    var problem: SmartModeProblemEntity? = null
    try {
      queryAsFlow { lookup(SolutionFileEntity::root, root).isNotEmpty() && lookup(ActiveSolutionFileEntity::root, root).isEmpty() }
        .collect { missing ->
          change {
            if (missing) problem = problem ?: new(SmartModeProblemEntity::class) {
              problemId = SmartModeProblemId("no-active-solution-notification")
              message = "No active solution in ${backend.dir.fileName}"
              this.root = root
            }
            else problem?.let(::delete).also { problem = null }
          }
        }
    }
    finally {
      // the stopped backend's solution is closed
      withContext(NonCancellable) {
        change { (listOfNotNull(problem) + lookup(ActiveSolutionFileEntity::root, root)).forEach(::delete) }
      }
    }
  }
}
