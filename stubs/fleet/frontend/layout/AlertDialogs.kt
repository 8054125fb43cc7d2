// Stand-in for the host's alert dialogs (fleet.frontend.layout): a question with buttons and an optional checkbox.
package fleet.frontend.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import kotlinx.coroutines.CompletableDeferred
import noria.model.ActionContext
import noria.model.Propagate
import noria.ui.components.list.InnerList
import noria.ui.components.list.listModel
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

/** A checkbox of an alert dialog, unticked at first. */
class AlertDialogCheckbox(val text: String)

/** The button chosen and whether the checkbox was ticked. */
data class AlertDialogResult(val type: AlertDialogActionType, val doNotAsk: Boolean)

/**
 * Shows the dialog over [window] until a button is chosen; closing it counts as Cancel. Its rows are the
 * checkbox (choosing it ticks or unticks it) then the [actions].
 */
suspend fun showAlertDialog(title: String, text: String, window: WindowEntity, actions: Array<AlertDialogAction>, checkbox: AlertDialogCheckbox? = null): AlertDialogResult {
  val result = CompletableDeferred<AlertDialogResult>()
  val ticked = mutableStateOf(false)
  window.overlay = Overlay(title, ActionContext().put(FleetDataKeys.window, window)) {
    DisposableEffect(Unit) { onDispose { result.complete(AlertDialogResult(AlertDialogActionType.Cancel, ticked.value)) } }
    val rows = remember { listOfNotNull<Any>(checkbox) + actions }
    val model = listModel(rows, { it }, onElementChosen = { (row) ->
      if (row is AlertDialogAction) {
        result.complete(AlertDialogResult(row.type, ticked.value))
        window.overlay = null
      }
      else ticked.value = !ticked.value
      Propagate.STOP
    }) { row, _ -> UiText(if (row is AlertDialogAction) row.text else (if (ticked.value) "[x] " else "[ ] ") + checkbox!!.text) }
    Column {
      UiText(title)
      UiText(text)
      InnerList(model, focusable = true)
    }
  }
  return result.await()
}

/** What a dialog does once its action ran. */
enum class ConfirmDialogCommand { CLOSE, KEEP_OPEN }
