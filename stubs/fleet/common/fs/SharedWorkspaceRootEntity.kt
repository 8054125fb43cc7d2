// Stand-in for the host's workspace roots (fleet.common.fs).
package fleet.common.fs

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress

/** A folder opened in the workspace. */
interface SharedWorkspaceRootEntity : LegacyEntity {
  var dirAddress: FileAddress

  companion object : EntityType<SharedWorkspaceRootEntity>(SharedWorkspaceRootEntity::class)
}
