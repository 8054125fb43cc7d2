/*
 * Launches a named saga on the plugin scope, passing the solution view, that runs the selection
 * preview collector over the shared selection flow with the given item limit.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import kotlinx.coroutines.flow.MutableStateFlow
import noria.model.ActionContext
import noria.ui.components.tree.TreeItem

internal class SelectionPreviewLauncher(
    private val pluginScope: PluginScope,
    private val view: SolutionView,
    private val selectionFlow: MutableStateFlow<Pair<List<TreeItem<SolutionViewTreeItem>>, ActionContext>?>,
    private val itemsToNavigateLimit: Int
) : () -> Unit {
    /**
     * Each call starts a new saga; the collector inside never returns on its own, because a state
     * flow does not complete.
     */
    override fun invoke() {
        pluginScope.saga(view, name = "solution view tree preview saga") {
            selectionPreviewCollector(selectionFlow, itemsToNavigateLimit)
        }
    }
}
