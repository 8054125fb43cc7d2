package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.services.SolutionViewService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

/**
 * The project model tree of one backend ([owner]) for the project root [root]: the deltas to apply go
 * through [updates], and changes to the solution take [modificationMutex] one at a time.
 */
interface ProjectModelTreeEntity : LegacyEntity {
  var id: Int
  var owner: SolutionViewService
  var updates: Channel<ProjectModelTreeDelta>
  var modificationMutex: Mutex
  var root: SharedProjectRootEntity
}
