/*
 * Fills a freshly created node entity as a detached root: no parent or tree, not renaming,
 * children not yet synced, and a key pairing a fixed -1 with the placeholder's id.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal class ProjectModelNodeInit(private val placeholderRoot: ProjectModelNode) : (ProjectModelNodeEntity) -> Unit {
  override fun invoke(entity: ProjectModelNodeEntity) {
    entity.node = placeholderRoot
    entity.parent = null
    entity.tree = null
    entity.isRenaming = false
    entity.id = SolutionViewItemKey(-1, placeholderRoot.id)
    entity.childrenSyncState = ChildrenState.NotSynced
  }
}
