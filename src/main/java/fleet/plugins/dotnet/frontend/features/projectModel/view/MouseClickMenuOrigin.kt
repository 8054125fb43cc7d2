/*
 * Menu-origin update that anchors the menu at the pointer press, discarding the previous origin.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import fleet.compose.theme.components.MenuOrigin

internal class MouseClickMenuOrigin(
  private val density: Density,
  private val press: PointerInputChange
) : (MenuOrigin?) -> MenuOrigin? {
  override fun invoke(previous: MenuOrigin?): MenuOrigin? {
    // Pixels become dp through the density: at density 2, a press at (100, 40) px gives (50, 20)
    // dp.
    return with(density) {
      MenuOrigin.MouseClickPoint(DpOffset(press.position.x.toDp(), press.position.y.toDp()))
    }
  }
}
