package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

/**
 * Sets a node entity to a detached state: no parent or tree, not renaming, children not synced.
 */
internal class ProjectModelNodeInit(private val fake: ProjectModelNode) : (ProjectModelNodeEntity) -> Unit {
  override fun invoke(entity: ProjectModelNodeEntity) {
    entity.node = fake
    entity.parent = null
    entity.tree = null
    entity.isRenaming = false
    entity.id = SolutionViewItemKey(-1, fake.id)
    entity.childrenSyncState = ChildrenState.NotSynced
  }
}
