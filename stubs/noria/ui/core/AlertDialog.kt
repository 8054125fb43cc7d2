// Stand-in for the host's alert dialog buttons (noria.ui.core).
package noria.ui.core

enum class AlertDialogActionType { Cancel, Confirm }

/** A button of an alert dialog. */
sealed class AlertDialogAction(val text: String, val type: AlertDialogActionType) {
  class Cancel(text: String = "Cancel") : AlertDialogAction(text, AlertDialogActionType.Cancel)

  class Confirm(text: String, val isDefault: Boolean = false) : AlertDialogAction(text, AlertDialogActionType.Confirm)
}
