/*
 * Right-press handler that stores a mouse-click origin built from the press and density in the
 * shared cell, so the menu opens at the click point.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import fleet.compose.theme.components.MenuOrigin
import noria.StateCell
import noria.ui.events.HandlerScope

internal class RightClickHandler(
  private val menuOriginState: StateCell<MenuOrigin?>,
  private val density: Density
) : (HandlerScope, PointerInputChange) -> Unit {
  override fun invoke(handlerScope: HandlerScope, press: PointerInputChange) {
    menuOriginState.update(MouseClickMenuOrigin(density, press))
  }
}
