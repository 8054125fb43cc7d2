/*
 * Function object that returns a project-model node's parent entity, or null when the node has
 * none.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal object TreePathParentSelector : (ProjectModelNodeEntity) -> ProjectModelNodeEntity? {
  override fun invoke(node: ProjectModelNodeEntity): ProjectModelNodeEntity? = node.parent
}
