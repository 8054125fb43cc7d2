package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView

/**
 * Loads the nodes along [nodePath] (the ids from the root's child down to the node) and returns the node once it is
 * loaded; with [selectAsTarget] the view then puts its cursor there.
 */
internal suspend fun locateInSolutionView(
  view: SolutionView,
  tree: ProjectModelTreeEntity,
  nodePath: List<Int>,
  selectAsTarget: Boolean,
): ProjectModelNodeEntity {
  tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(solutionViewRootKey.nodeKey) + nodePath.dropLast(1), false))
  return locateNodeInSolutionView(tree, nodePath, selectAsTarget, view)
}
