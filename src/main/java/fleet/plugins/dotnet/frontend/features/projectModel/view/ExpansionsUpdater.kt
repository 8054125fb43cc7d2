/*
 * Wraps a set of tree paths as a tree-state transform that merges them into the existing
 * expansions and keeps paths already expanded.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import kotlinx.collections.immutable.PersistentSet
import noria.model.components.TreePath
import noria.model.components.TreeState

internal class ExpansionsUpdater(private val treePaths: PersistentSet<TreePath>) : (TreeState) -> TreeState {
  override fun invoke(prev: TreeState): TreeState =
    prev.copy(expansions = prev.expansions.addAll(treePaths))
}
