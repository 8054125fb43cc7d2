/*
 * Decides how one solution view tree row is drawn: either as an inline rename editor or as its
 * normal content wrapped in a closeable context-menu popup. The menu origin state cell drives the
 * popup. A lens exposes it as a boolean open flag, its current value gives the popup position, and
 * the same cell is handed to the menu items and to PopupContentBlock.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.toPopupPosition
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import noria.NoriaContext
import noria.StateCell
import noria.lens
import noria.model.components.TreePath
import noria.ui.components.DnDRoot
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.withCloseablePopup

internal class SolutionViewItemMenuBlock(
    private val solutionViewTreeItem: SolutionViewTreeItem,
    private val path: TreePath,
    private val adjustedTreeItemOpts: TreeItemOpts,
    private val menuOriginState: StateCell<MenuOrigin?>,
    private val actionContextCollector: ActionContextCollector,
    private val dndRootState: StateCell<DnDRoot>,
) : @Composable (NoriaContext) -> Unit {
    @Composable
    override fun invoke(scope: NoriaContext) {
        // Rename mode applies only when the item supports renaming and its view's renaming item
        // has this item's key. Any other row, including a renamable one while a different row is
        // being renamed, gets the popup.
        if (solutionViewTreeItem is SolutionViewTreeItemWithRename && solutionViewTreeItem.view.renamingItem?.key == solutionViewTreeItem.key) {
            renameTreeItem(scope, path, solutionViewTreeItem, adjustedTreeItemOpts)
        } else {
            // withCloseablePopup needs a boolean state, so the nullable origin is viewed through
            // MenuOriginIsSet and MenuOriginIfShown. Writes go back into menuOriginState.
            val menuOriginStateAsBoolean = scope.lens(menuOriginState, MenuOriginIsSet, MenuOriginIfShown)
            // Read in this composition to place the popup, and toPopupPosition is called on the
            // value even when it is null.
            val originStateValue = scope.read(menuOriginState)
            scope.withCloseablePopup(
                state = menuOriginStateAsBoolean,
                items = ContextMenuItems(
                    solutionViewTreeItem = solutionViewTreeItem,
                    actionContextCollector = actionContextCollector,
                    menuOriginState = menuOriginState,
                ),
                origin = originStateValue.toPopupPosition(),
                content = PopupContentBlock(
                    solutionViewTreeItem = solutionViewTreeItem,
                    path = path,
                    menuOriginState = menuOriginState,
                    adjustedTreeItemOpts = adjustedTreeItemOpts,
                    dndRootState = dndRootState,
                )::invoke
            )
        }
    }
}
