// Stand-in for the host's workspace (fleet.common).
package fleet.common

import com.jetbrains.rhizomedb.byEntityType
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.SharedWorkspaceRootEntity

/** The opened workspace: its folders; it is in smart mode while a backend serves an active root of it. */
class Workspace(val roots: Set<SharedWorkspaceRootEntity>) {
  val smartModeEnabled: Boolean get() = byEntityType(SharedProjectRootEntity::class).any { it.isActive }
}

fun currentWorkspace(): Workspace? = byEntityType(SharedWorkspaceRootEntity::class).takeIf { it.isNotEmpty() }?.let(::Workspace)
