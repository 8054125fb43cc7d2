/*
 * Renders the tree's context menu from items computed for the current cursor by RestMenuItems,
 * wrapped in memo. When that list is empty it draws no menu and resets the shared origin cell
 * through ClearMenuOrigin.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuOrigin
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.NoriaContext
import noria.StateCell
import noria.memo

internal class ContextMenuPopup(
  private val treeCursorState: State<SolutionViewTreeItem?>,
  private val actionContextCollector: ActionContextCollector,
  private val menuOriginState: StateCell<MenuOrigin?>
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    with(context) {
      // Items come from the cursor state and the collected action context.
      val restItems = memo(
        RestMenuItems(treeCursorState, actionContextCollector)::invoke
      )
      if (restItems.isNotEmpty()) {
        // The menu is at least 220 dp wide, since widthIn sets only a minimum here.
        Menu(
          restItems,
          Modifier.widthIn(220.dp)
        )
      } else {
        // Nothing to show: close the popup by clearing its origin.
        menuOriginState.update(ClearMenuOrigin)
      }
    }
  }
}
