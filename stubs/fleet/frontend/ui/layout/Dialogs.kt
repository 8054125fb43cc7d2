// Stand-in for the host's dialogs (fleet.frontend.ui.layout).
package fleet.frontend.ui.layout

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.lastFocusedWindowOrNull
import noria.model.Action
import noria.model.ActionId
import noria.model.Propagate

/** Closes the panel, dialog or menu open in the context's window. */
val closeDialogAction = Action(ActionId("close-dialog"), "Close", { context ->
  (context[FleetDataKeys.window] ?: lastFocusedWindowOrNull())?.overlay = null
  Propagate.STOP
})
