// Stand-in for the .NET backend: one per opened folder, serving it through the shared module's service interfaces.
package backend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.api.ProjectRootStatus
import fleet.common.ProjectRootsHookService
import fleet.common.fs.ProjectRootTag
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.SharedProjectRootStatusEntity
import fleet.common.services.ServiceEntity
import fleet.common.services.provideService
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.saga
import fleet.plugins.dotnet.common.entities.DotnetBackendServicesContainer
import fleet.plugins.dotnet.common.entities.SolutionFileEntity
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension

/**
 * The backend of the folder [dir], started by the host when the folder is opened. It makes the content [root], one
 * [SolutionFileEntity] per `.sln` under the folder and the services container at once; then it connects (provides the
 * services that [serviceFactories] make for it) and scans the folder's [projects], after which the root's status is
 * ready for requests. [stop] takes everything it made out of the store.
 */
class Backend private constructor(val dir: Path, val root: SharedProjectRootEntity, private val container: DotnetBackendServicesContainer) {
  private val made = mutableListOf<Entity>(root, container)

  /** The project files under [dir], read when the backend connects. */
  var projects: List<ProjectFile> = emptyList()
    private set

  private suspend fun connect() {
    val status = change {
      val services = serviceFactories.map { provideService(root, it(this@Backend)) }
      val hook = new(ProjectRootsHookService::class) { provider = services.first() }
      container.services = services
      new(SharedProjectRootStatusEntity::class) {
        root = this@Backend.root
        status = ProjectRootStatus.Loading
        projectRootService = hook
      }.also { made += services + hook + it }
    }
    projects = files { it.extension in ProjectFile.extensions }.map(::ProjectFile)
    change { status.status = ProjectRootStatus.Ready }
  }

  /** The files under [dir] that [accept] takes, in path order. */
  fun files(accept: (Path) -> Boolean): List<Path> =
    Files.walk(dir).use { paths -> paths.filter { Files.isRegularFile(it) && accept(it) }.sorted().toList() }

  suspend fun stop() = change {
    lookup(ServiceEntity::root, root).forEach(::delete)
    made.asReversed().forEach(::delete)
  }

  companion object {
    /** Make the services of a root's backend; add a factory to serve another service interface. */
    val serviceFactories: MutableList<(Backend) -> Entity> =
      mutableListOf(::FusService, ::BackendMsBuildProjectCompletionService, ::ActiveSolutions, ::DumpActions, ::ProjectModelService, ::Builds)

    /** Starts the backend of [dir], counted as [statisticId]; it connects and scans in the kernel while the root exists. */
    suspend fun start(dir: Path, statisticId: Int): Backend {
      val address = FileAddress.of(dir)
      val backend = change {
        val root = new(SharedProjectRootEntity::class) {
          id = ProjectRootId(address.toString())
          tag = ProjectRootTag("resharper-content-root")
          fileAddress = address
          isActive = true
        }
        val container = new(DotnetBackendServicesContainer::class) {
          this.root = root
          this.statisticId = statisticId
          services = emptyList()
        }
        Backend(dir, root, container).apply {
          files { it.extension == "sln" }.forEach { file ->
            made += new(SolutionFileEntity::class) {
              this.root = root
              fileAddress = FileAddress.of(file)
            }
          }
        }
      }
      saga(Kernel.current.scope, backend.root, name = "backend $dir") { backend.connect() }
      return backend
    }
  }
}
