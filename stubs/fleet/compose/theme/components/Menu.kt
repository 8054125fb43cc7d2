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

/** Draws the action entries of [items] (a group's opened in place, after its name); choosing one closes the menu and performs it. */
@Composable
fun Menu(items: List<MenuItem>, modifier: Modifier = Modifier) {
  val entries = items.flatMap { if (it is MenuItem.Group) it.items.map { entry -> "${it.name} › " to entry } else listOf("" to it) }
    .filter { it.second is MenuItem.ActionItem }
  val model = listModel(entries, { it.first + it.second.name }, onElementChosen = { (entry) ->
    lastFocusedWindowOrNull()?.overlay = null
    (entry.second as MenuItem.ActionItem).perform()
    Propagate.STOP
  }) { entry, _ -> UiText(entry.first + entry.second.name) }
  Column(modifier) { InnerList(model, focusable = true) }
}

/** Where a menu opens: placed by the host, or at a mouse click. */
sealed class MenuOrigin {
  object Automatic : MenuOrigin()

  data class MouseClickPoint(val point: DpOffset) : MenuOrigin()
}

/** Where a popup opened from [this] origin is placed: at the click, or (null) where the host puts it. */
fun MenuOrigin?.toPopupPosition(): DpOffset? = (this as? MenuOrigin.MouseClickPoint)?.point
