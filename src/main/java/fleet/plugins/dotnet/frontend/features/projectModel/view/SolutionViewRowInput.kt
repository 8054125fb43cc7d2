package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.density
import fleet.frontend.layout.lastFocusedWindow
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TreePath
import noria.ui.components.DnDRoot
import noria.ui.components.dndDraggable
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.withRightMouseInput

/** The row itself, as its item draws it. */
internal fun RightClickPopupContent(
  solutionViewTreeItem: SolutionViewTreeItem,
  path: TreePath,
  adjustedTreeItemOpts: TreeItemOpts,
): @Composable (NoriaContext) -> Unit = { scope ->
  with(scope) { with(solutionViewTreeItem) { render(path, adjustedTreeItemOpts, itemCellColors(adjustedTreeItemOpts)) } }
}

/** A drag entering the row marks it as the one the drag is over. */
internal class DndEnterHandler(
  private val dndRootState: StateCell<DnDRoot>,
  private val solutionViewTreeItem: SolutionViewTreeItem,
) : () -> Unit {
  override fun invoke() = dndRootState.update { it.copy(over = solutionViewTreeItem) }
}

/** Only rows of the solution view that can be moved are dropped on rows. */
internal object DndAcceptFilter : (Any) -> Boolean {
  override fun invoke(dragged: Any): Boolean = dragged is List<*> && dragged.all { it is SolutionViewTreeItemWithDnD }
}

/** Moves the dropped items that [target] takes into it. */
internal class DndDropAction(
  private val pluginScope: PluginScope,
  private val target: SolutionViewTreeItemWithDnD,
) : (Any) -> Unit {
  override fun invoke(dragged: Any) {
    val items = (dragged as List<*>).filterIsInstance<SolutionViewTreeItemWithDnD>().filter { it != target && target.accept(it) }
    if (items.isNotEmpty()) pluginScope.launch { target.moveInside(lastFocusedWindow().focusedContext(), items, true) }
  }
}

/** The row of a movable item: dragged, it carries the selection (or itself when not selected); a right press opens its menu. */
internal fun DndDropCallback(
  dndRootState: StateCell<DnDRoot>,
  path: TreePath,
  adjustedTreeItemOpts: TreeItemOpts,
  menuOriginState: StateCell<MenuOrigin?>,
  solutionViewTreeItem: SolutionViewTreeItem,
): @Composable (NoriaContext) -> Unit = { scope ->
  val density = scope.density
  Box(Modifier.dndDraggable(dndRootState, SolutionViewTreeKeys.SolutionViewDndMoveFilesEnabledKey) {
    val selected = lastFocusedWindow().focusedContext()[SolutionViewTreeKeys.selectedTreeItems].orEmpty()
    if (solutionViewTreeItem in selected) selected else listOf(solutionViewTreeItem)
  }) {
    scope.withRightMouseInput(RightClickHandler(menuOriginState, density), RightClickPopupContent(solutionViewTreeItem, path, adjustedTreeItemOpts))
  }
}
