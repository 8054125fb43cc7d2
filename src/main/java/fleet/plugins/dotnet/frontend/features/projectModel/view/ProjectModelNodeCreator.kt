/*
 * Creates a ProjectModelNodeEntity for a placeholder root inside a database change: rootNodeChange
 * builds a ProjectModelNodeCreator, which calls new on the given ChangeScope and lets
 * ProjectModelNodeInit fill the entity's fields in the init block.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope

import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

private class ProjectModelNodeCreator(private val placeholderRoot: ProjectModelNode) : (ChangeScope) -> ProjectModelNodeEntity {
  override fun invoke(changeScope: ChangeScope): ProjectModelNodeEntity = with(changeScope) {
    new(ProjectModelNodeEntity::class) {
      ProjectModelNodeInit(placeholderRoot).invoke(this)
    }
  }
}

internal fun ChangeScope.rootNodeChange(placeholderRoot: ProjectModelNode): ProjectModelNodeEntity = ProjectModelNodeCreator(placeholderRoot)(this)
