/*
 * Renders a solution view tree row's content inside its popup and decides how that content takes
 * mouse input. Rows that are not SolutionViewTreeItemWithDnD get only right-mouse handling, built
 * from the menu origin state and the current density. Rows with drag-and-drop are set up as drop
 * targets instead. The menu origin and DnD root state cells come from the caller and are handed to
 * the handler objects, which is how this row's menu and drag state reach them.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.density
import fleet.frontend.localPluginScope
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TreePath
import noria.ui.components.DnDRoot
import noria.ui.components.dndDroppable
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.withRightMouseInput

/**
 * Bundles one row's item, path, options and state cells so the row content can be passed on as a
 * composable function value.
 */
internal class PopupContentBlock(
    private val solutionViewTreeItem: SolutionViewTreeItem,
    private val path: TreePath,
    private val menuOriginState: StateCell<MenuOrigin?>,
    private val adjustedTreeItemOpts: TreeItemOpts,
    private val dndRootState: StateCell<DnDRoot>,
) : @Composable (NoriaContext) -> Unit {
    @Composable
    override fun invoke(scope: NoriaContext) {
        // Items without drag and drop only react to right mouse input
        if (solutionViewTreeItem !is SolutionViewTreeItemWithDnD) {
            // Density is taken from the composition here and given to RightClickHandler as a plain
            // value.
            val density: Density = scope.density
            scope.withRightMouseInput(
                onEventFilter = RightClickHandler(
                    menuOriginState = menuOriginState,
                    density = density,
                ),
                onMouseDrag = RightClickPopupContent(
                    solutionViewTreeItem = solutionViewTreeItem,
                    path = path,
                    adjustedTreeItemOpts = adjustedTreeItemOpts,
                )
            )
        } else {
            // If this is DnD-able, then we need to handle mouse input as DnDTarget
            val pluginScope: PluginScope = scope.getCurrent(localPluginScope)
            // The drop target is registered with this key from SolutionViewTreeKeys as its
            // capability.
            val key = SolutionViewTreeKeys.SolutionViewDndMoveFilesEnabledKey
            // onDrop gets the plugin scope read above, and onMouseDrag gets the menu origin as
            // well as the DnD root, so a drop-target row still has access to its context menu
            // state.
            scope.dndDroppable(
                onEnter = DndEnterHandler(
                    dndRootState = dndRootState,
                    solutionViewTreeItem = solutionViewTreeItem
                ),
                onEventFilter = DndAcceptFilter,
                onDrop = DndDropAction(pluginScope, solutionViewTreeItem),
                fastMutableState = false,
                capability = key,
                onMouseDrag = DndDropCallback(
                    dndRootState = dndRootState,
                    path = path,
                    adjustedTreeItemOpts = adjustedTreeItemOpts,
                    menuOriginState = menuOriginState,
                    solutionViewTreeItem = solutionViewTreeItem,
                ),
            )
        }
    }
}
