// Stand-in for the host's popups and mouse input (noria.ui.components): menus open as the window's overlay.
package noria.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.DpOffset
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.frontend.layout.LocalWindow
import fleet.frontend.layout.MENU_TITLE
import fleet.frontend.layout.Overlay
import kotlinx.coroutines.flow.first
import noria.NoriaContext
import noria.StateCell
import noria.ui.events.HandlerScope

/**
 * Draws [content]; while [state] is true the menu of [items] is open (at [origin]), in the context focused when it
 * opened and with the composition locals of [content]; closing it sets [state] false.
 */
@Composable
fun NoriaContext.withCloseablePopup(state: StateCell<Boolean>, items: @Composable (NoriaContext) -> List<MenuItem>, origin: DpOffset?, content: @Composable (NoriaContext) -> Unit) {
  content(this)
  val window = LocalWindow.current
  val locals = currentCompositionLocalContext
  if (state.value) LaunchedEffect(Unit) {
    val menu = Overlay(MENU_TITLE, window.focusedContext()) { CompositionLocalProvider(locals) { Menu(items(NoriaContext)) } }
    window.overlay = menu
    snapshotFlow { window.overlay === menu }.first { !it }
    state.value = false
  }
}

/** Draws [onMouseDrag] (the content); a right press on it goes to [onEventFilter]. */
@Composable
fun NoriaContext.withRightMouseInput(onEventFilter: (HandlerScope, PointerInputChange) -> Unit, onMouseDrag: @Composable (NoriaContext) -> Unit) {
  val window = LocalWindow.current
  Box(Modifier.pointerInput(onEventFilter) {
    awaitPointerEventScope {
      while (true) {
        val event = awaitPointerEvent()
        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) onEventFilter(HandlerScope(window.focusedContext()), event.changes.first())
      }
    }
  }) { onMouseDrag(this@withRightMouseInput) }
}
