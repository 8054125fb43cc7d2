/*
 * A stateless function object that maps a solution tree item to its parent, or null when it has
 * none.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem

internal object TreeItemParentSelector : (SolutionViewTreeItem) -> SolutionViewTreeItem? {
override fun invoke(treeItem: SolutionViewTreeItem): SolutionViewTreeItem? {
    return treeItem.parent
}}
