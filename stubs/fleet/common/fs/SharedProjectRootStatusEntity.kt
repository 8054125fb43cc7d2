// Stand-in for the host's project roots (fleet.common.fs).
package fleet.common.fs

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.ProjectRootStatus
import fleet.common.ProjectRootsHookService

/** The [status] of a [root], as reported by [projectRootService]. */
interface SharedProjectRootStatusEntity : LegacyEntity {
  var root: SharedProjectRootEntity
  var status: ProjectRootStatus
  var projectRootService: ProjectRootsHookService
}
