/*
 * Expands the root item whenever invoked; neither the closure context nor the action context
 * affects the call.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.ClosureContext
import noria.model.ActionContext

internal class RootExpander(
    private val rootItem: SolutionViewTreeItem
) : (ClosureContext, ActionContext) -> Unit {
    override fun invoke(closureContext: ClosureContext, actionContext: ActionContext) {
        rootItem.expand()
    }
}
