// Stand-in for the host's project root services (fleet.common).
package fleet.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity

/** The project roots of a backend: [provider] is the backend service that reports them. */
interface ProjectRootsHookService : LegacyEntity {
  var provider: Entity
}
