/*
 * After a move, waits until the primary item's node has the target item's key as its parent, then
 * selects the primary item under the target's tree path.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.kernel.waitFor
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.treePath

import noria.model.ActionContext
import noria.model.components.TreePath

internal suspend fun regularMoveSelectPrimary(
  context: ActionContext,
  primaryItem: SolutionViewTreeItemWithDnD,
  targetItem: SolutionViewTreeItemWithDnD,
) {
  // The check must pass before selecting, so the TreePath below matches the node's new parent; if
  // no tree model is set in the context, nothing is selected.
  waitFor { regularMovePrimaryIsTargetParent(primaryItem = primaryItem, targetItem = targetItem) }
  // select primary item in the view after successful move
  context.get(SolutionViewTreeKeys.treeModel)
    ?.select(tp = TreePath(primaryItem.key, targetItem.treePath()))
}
