package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.ui.input.pointer.PointerInputChange
import noria.ui.events.HandlerScope

/**
 * Mouse handler that accepts pointer input and does nothing with it.
 */
private object EmptyPointerHandler : (HandlerScope, PointerInputChange) -> Unit {
  /**
   * Neither argument is read, and this handler never calls consume on the change.
   */
  override fun invoke(handlerScope: HandlerScope, change: PointerInputChange) {}
}
