/*
 * Selects each of the first itemsToNavigateLimit tree items, in list order, using the action
 * context paired with the selection; an empty list or a limit of zero selects nothing.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.model.ActionContext
import noria.ui.components.tree.TreeItem

internal suspend fun selectionPreviewNavigator(
    selection: Pair<List<TreeItem<SolutionViewTreeItem>>, ActionContext>,
    itemsToNavigateLimit: Int
) {
    selection.first.take(itemsToNavigateLimit).forEach { treeItem ->
        treeItem.item.select(selection.second)
    }
}
