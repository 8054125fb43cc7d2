// Stand-in for the host's toolchain runtimes (fleet.toolchain.common.api): the runtime kinds a project root has.
package fleet.toolchain.common.api

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.fs.SharedProjectRootEntity

/** A kind of runtime that [sharedProjectRootEntity] uses; its settings are offered while it exists. */
interface SharedRuntimeEntity : LegacyEntity {
  var kind: ToolchainRuntimeKind
  var sharedProjectRootEntity: SharedProjectRootEntity

  companion object : EntityType<SharedRuntimeEntity>(SharedRuntimeEntity::class)
}
