/*
 * Function object that returns a project-model node's id, usable wherever a node-to-key function
 * is expected.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal object TreePathIdSelector : (ProjectModelNodeEntity) -> SolutionViewItemKey {
  override fun invoke(node: ProjectModelNodeEntity): SolutionViewItemKey = node.id
}
