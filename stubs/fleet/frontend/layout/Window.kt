// Stand-in for the host's window layout (fleet.frontend.layout): the window, its tool panel and what is open over it.
package fleet.frontend.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.following.FollowingEntity
import fleet.kernel.Kernel
import noria.model.ActionContext
import noria.ui.components.InputFocus

/** The title of a popup menu's overlay: the menu closes when the keyboard goes elsewhere. */
const val MENU_TITLE = "Menu"

/** A panel, dialog or menu open over the window, with the context its actions run in. */
class Overlay(val title: String, val actionContext: ActionContext, val content: @Composable () -> Unit)

/**
 * The host's window (an entity of the store). It shows a tool panel ([toolPanel], e.g. the solution view)
 * and at most one [overlay]. [input] is where the keyboard goes; [focusData] are what the focused component
 * publishes for actions, outermost first.
 */
class WindowEntity : Entity {
  var overlay: Overlay? by mutableStateOf(null)
  var toolPanelTitle: String? by mutableStateOf(null)
  var toolPanel: (@Composable () -> Unit)? by mutableStateOf(null)
  val input = InputFocus()
  val focusData = mutableListOf<(FocusDataContext) -> Unit>()
  val lastFocusedPanel: Panel get() = editorPanel(this)

  /** The context actions are performed in: the open overlay's, else the focused component's. */
  fun focusedContext(): ActionContext = overlay?.actionContext
    ?: FocusDataContext(ActionContext().put(FleetDataKeys.window, this)).also { data -> focusData.forEach { it(data) } }.context
}

data class ShowOpts(
  val providedFocus: WindowEntity? = null,
  val window: WindowEntity? = null,
  val inOpenedViewOrScheduled: Boolean = false,
  val focus: Boolean = true,
  val newTabPosition: TabTargetPosition = TabTargetPosition.Head,
)

/** The window last focused here: a window following another is another user's. */
fun lastFocusedWindowOrNull(): WindowEntity? = byEntityType(WindowEntity::class).lastOrNull { lookup(FollowingEntity::follower, it).isEmpty() }

/** The window; the first call (on the kernel thread) opens it. */
fun lastFocusedWindow(): WindowEntity = lastFocusedWindowOrNull() ?: Kernel.current.changeNow { add(WindowEntity()) }
