/*
 * Adapts a solution view tree item to the tree component's children callback, returning the item's
 * own children and ignoring the read scope.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ReadScope
import noria.ui.components.tree.TreeItem

internal class TreeItemChildren(
    private val item: SolutionViewTreeItem,
) : (ReadScope) -> List<TreeItem<SolutionViewTreeItem>> {
    override fun invoke(readScope: ReadScope): List<TreeItem<SolutionViewTreeItem>> {
        return item.children()
    }
}
