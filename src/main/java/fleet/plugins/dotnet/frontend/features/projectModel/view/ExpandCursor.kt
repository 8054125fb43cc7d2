/*
 * Resolves a solution-view key to a tree path, then expands and selects that path in the tree
 * model.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ui.components.tree.TreeModel

internal suspend fun expandCursor(cursor: SolutionViewItemKey,
                                  solutionView: SolutionView,
                                  treeModel: TreeModel<SolutionViewTreeItem>) {
  // On a null path the tree model is left untouched.
  val treePath = queryTreeAndGetTreePath(cursor, solutionView) ?: return
  treeModel.expand(treePath)
  treeModel.select(treePath)
}
