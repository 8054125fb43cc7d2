/*
 * Publishes the solution-view tree model into a focus data context under the tree-model key, so
 * code reading that context can reach the tree.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.foundation.FocusDataContext
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ui.components.tree.TreeModel

internal class AdvancedTreeModelPublish(
  private val treeModel: TreeModel<SolutionViewTreeItem>
) : (FocusDataContext) -> Unit {
  override fun invoke(context: FocusDataContext) {
    context.put(SolutionViewTreeKeys.treeModel, treeModel)
  }
}
