/*
 * Supplies the tree's top-level items by returning the root item's children; the read scope
 * argument is accepted but never consulted.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ReadScope
import noria.ui.components.tree.TreeItem

internal class RootChildrenProvider(private val rootItem: SolutionViewTreeItem) : (ReadScope) -> List<TreeItem<SolutionViewTreeItem>> {
    override fun invoke(readScope: ReadScope): List<TreeItem<SolutionViewTreeItem>> {
        return rootItem.children()
    }
}
