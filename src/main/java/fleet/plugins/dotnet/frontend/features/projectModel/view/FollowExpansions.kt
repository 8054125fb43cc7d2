/*
 * Turns a list of item keys into tree paths and merges them into the tree's expanded set in one
 * state update.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.getTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import kotlinx.collections.immutable.toPersistentHashSet
import noria.ui.components.tree.TreeModel

internal suspend fun followExpansions(expansions: List<SolutionViewItemKey>,
                                      treeModel: TreeModel<SolutionViewTreeItem>, solutionView: SolutionView) {
  // Keys that resolve to no path are dropped by mapNotNull, and the persistent hash set collapses
  // duplicate paths.
  val treePaths = expansions.mapNotNull { key ->
    // items not yet loaded in the tree are resolved by querying the solution view
    val treeItem = treeModel.getTreeItem(key)
    if (treeItem == null) queryTreeAndGetTreePath(key, solutionView) else treeItem.treePath()
  }.toPersistentHashSet()
  treeModel.state.update(ExpansionsUpdater(treePaths))
}
