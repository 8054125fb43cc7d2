/*
 * Reacts to tree selection changes by previewing the selected items, but only when the workspace
 * opens files on single click and preview tabs are enabled. Mouse-initiated selections are
 * selected immediately in a new saga, while all other changes are written to the shared selection
 * flow, where the debounced collector picks them up.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.common.settings.querySettingsKey
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.filetree.WorkspaceTreeSettingsKeys
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import kotlinx.coroutines.flow.MutableStateFlow
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.ui.components.tree.TreeItem
import noria.ui.core.Initiator
import noria.ui.events.HandlerScope

internal class TreeModelHandler(
    private val pluginScope: PluginScope,
    private val selectionFlow: MutableStateFlow<Pair<List<TreeItem<SolutionViewTreeItem>>, ActionContext>?>,
    private val itemsToNavigateLimit: Int
) : (HandlerScope, List<TreeItem<SolutionViewTreeItem>>) -> Unit {
    override fun invoke(
        handlerScope: HandlerScope,
        treeItems: List<TreeItem<SolutionViewTreeItem>>
    ) {
        val workspaceTreeMode = querySettingsKey(WorkspaceTreeSettingsKeys.openFileMode)
        // With any other open-file mode the handler does nothing, whatever the preview-tab setting
        // is.
        val singleClick = (workspaceTreeMode == WorkspaceTreeSettingsKeys.ClickMode.singleClick)

        if (singleClick && querySettingsKey(EditorSettingsKeys.previewTab)) {
            handlerScope.actionContext.let { actionContext ->
                // Mouse selections are previewed at once; other selection changes go through the debounced flow.
                if (actionContext[CommonDataKeys.initiator] == Initiator.MouseEvent) {
                    // The mouse path skips the debounce, so each click starts its own saga,
                    // outside the collector's collectLatest cancellation.
                    pluginScope.saga {
                        treeItemSelector(treeItems, itemsToNavigateLimit, actionContext)
                    }
                } else {
                    // Replaces any pending value: a state flow holds only the latest pair, so
                    // rapid keyboard moves within 100 ms reach navigation only once, and setting
                    // an equal pair emits nothing.
                    selectionFlow.value = treeItems to actionContext
                }
            }
        }
    }
}
