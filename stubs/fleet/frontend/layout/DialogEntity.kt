// Stand-in for the host's dialog entities (fleet.frontend.layout).
package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.util.EnumSet
import noria.model.ActionContext

/** A part of the window's layout (a panel or a dialog). */
interface LayoutEntity : Entity

/** What closes a dialog besides its own buttons. */
enum class CloseOn { Escape, FocusLoss }

/** A dialog of the window (inside [parent], if any): it stays open while the entity exists. */
interface DialogEntity : LayoutEntity {
  var focusCounter: Pair<Int, Long>?
  var parent: LayoutEntity?
  var useCounter: Pair<Int, Long>?
  var closeOn: EnumSet<CloseOn>
  var defaultAction: (suspend ActionContext.() -> ConfirmDialogCommand)?
  var focusPolicy: DialogFocusPolicy
}
