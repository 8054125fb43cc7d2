/*
 * Computes the context-menu items for the current tree cursor, using the action context collected
 * at call time; any case without a cursor view yields an empty list, which ContextMenuPopup treats
 * as closing.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.NoriaContext

internal class RestMenuItems(
  private val treeCursorState: State<SolutionViewTreeItem?>,
  private val actionContextCollector: ActionContextCollector
) : @Composable (NoriaContext) -> List<MenuItem> {
  @Composable
  override fun invoke(context: NoriaContext): List<MenuItem> {
    val cursor = treeCursorState.value
    // Menu items are only offered for a cursor item that belongs to a view.
    return cursor?.view?.let {
      // The view value itself is unused; it only gates the call.
      menuItems(context, cursor, actionContextCollector.collectActionContext())
    } ?: emptyList()
  }
}
