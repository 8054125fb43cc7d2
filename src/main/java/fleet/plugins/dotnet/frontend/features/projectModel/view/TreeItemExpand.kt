/*
 * Adapts a solution view tree item to an expand action callback that calls the item's expand and
 * ignores both contexts passed in.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ClosureContext
import noria.model.ActionContext

internal class TreeItemExpand(
    private val item : SolutionViewTreeItem,
) : (ClosureContext, ActionContext) -> Unit {
    override fun invoke(closureContext: ClosureContext, actionContext: ActionContext): Unit =
        item.expand()
}
