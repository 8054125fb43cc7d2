/*
 * Turns the shared selection flow into preview navigation: an update is used only after 100 ms
 * with no newer one, null values are skipped, and a newer selection cancels any navigation still
 * running for an older one.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import noria.model.ActionContext
import noria.ui.components.tree.TreeItem

internal suspend fun selectionPreviewCollector(
    selectionFlow: MutableStateFlow<Pair<List<TreeItem<SolutionViewTreeItem>>, ActionContext>?>,
    itemsToNavigateLimit: Int
) {
    selectionFlow.debounce(100).filterNotNull().collectLatest { selection ->
        selectionPreviewNavigator(selection, itemsToNavigateLimit)
    }
}
