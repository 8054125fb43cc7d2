// Stand-in for the host's UI components: focus and text input (noria.ui.components).
package noria.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import noria.model.ActionContext
import noria.ui.components.list.ListModel

/** The receiver of code that runs in a focusable part: the action context of that part. */
interface FocusTargetScope {
  val actionContext: ActionContext
}

/** The text of an input field. */
class TextInputModel(text: String = "") {
  var text by mutableStateOf(text)
}

/** Which list and text input of a window have the keyboard: typing, choosing and enter go there. */
class InputFocus {
  var list: ListModel<*>? = null
  var text: TextInputModel? = null

  /** What enter and escape do in the text input, when it says; [error] is what it refuses. */
  var enter: (suspend () -> Unit)? = null
  var escape: (suspend () -> Unit)? = null
  var error: String? = null
}

val LocalInputFocus = staticCompositionLocalOf { InputFocus() }
