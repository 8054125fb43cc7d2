/*
 * Selects each of the first itemsToNavigateLimit items in the given action context; for example,
 * five items with a limit of 3 selects the first three, in order.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.model.ActionContext
import noria.ui.components.tree.TreeItem

internal suspend fun treeItemSelector(
    treeItems: List<TreeItem<SolutionViewTreeItem>>,
    itemsToNavigateLimit: Int,
    actionContext: ActionContext
) {
    treeItems.take(itemsToNavigateLimit).forEach { treeItem ->
        treeItem.item.select(actionContext)
    }
}
