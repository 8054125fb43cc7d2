// Stand-in for the host's menu component (fleet.compose.theme.components): the entries as a list to choose from.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import fleet.frontend.layout.lastFocusedWindowOrNull
import noria.model.Propagate
import noria.ui.components.list.InnerList
import noria.ui.components.list.listModel

/** Draws the action entries of [items] (groups opened in place); choosing one closes the menu and performs it. */
@Composable
fun Menu(items: List<MenuItem>, modifier: Modifier = Modifier) {
  val entries = items.flatMap { if (it is MenuItem.Group) it.items.toList() else listOf(it) }.filterIsInstance<MenuItem.ActionItem>()
  val model = listModel(entries, { it.name }, onElementChosen = { (item) ->
    lastFocusedWindowOrNull()?.overlay = null
    item.perform()
    Propagate.STOP
  }) { item, _ -> UiText(item.name) }
  Column(modifier) { InnerList(model, focusable = true) }
}

/** Where a menu opens: placed by the host, or at a mouse click. */
sealed class MenuOrigin {
  object Automatic : MenuOrigin()

  data class MouseClickPoint(val point: DpOffset) : MenuOrigin()
}

/** Where a popup opened from [this] origin is placed: at the click, or (null) where the host puts it. */
fun MenuOrigin?.toPopupPosition(): DpOffset? = (this as? MenuOrigin.MouseClickPoint)?.point
