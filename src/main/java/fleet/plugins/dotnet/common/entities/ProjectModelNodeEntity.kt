package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.api.ProjectModelNode

enum class ChildrenState { NotSynced, Fetching, Synced }

/**
 * A loaded node of a project model tree, keyed by its [id]; [isRenaming] is set while the user edits
 * its name, and [childrenSyncState] tells whether its children were loaded.
 */
interface ProjectModelNodeEntity : LegacyEntity {
  var id: SolutionViewItemKey
  var parent: ProjectModelNodeEntity?
  var tree: ProjectModelTreeEntity?
  var node: ProjectModelNode
  var childrenSyncState: ChildrenState
  var isRenaming: Boolean

  fun findParent(): ProjectModelNodeEntity? = parent
}
