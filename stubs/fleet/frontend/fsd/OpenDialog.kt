// Stand-in for the host's open-file dialog (fleet.frontend.fsd): a path typed and confirmed with enter.
package fleet.frontend.fsd

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import fleet.api.FileAddress
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.Overlay
import fleet.frontend.layout.WindowEntity
import java.nio.file.Path
import noria.NoriaContext
import noria.model.ActionContext
import noria.ui.components.LocalInputFocus
import noria.ui.components.TextInputModel
import noria.ui.components.textInput

/** Shows the dialog over [window], starting at [startDir]; enter gives the typed path to [onConfirm], which says whether to close. */
fun showOpenDialog(window: WindowEntity, startDir: FileAddress?, onConfirm: suspend (FileAddress) -> ConfirmDialogCommand) {
  window.overlay = Overlay("Open", ActionContext().put(FleetDataKeys.window, window)) {
    val path = remember { TextInputModel(startDir?.toString().orEmpty()) }
    val focus = LocalInputFocus.current
    DisposableEffect(focus) {
      focus.enter = {
        if (onConfirm(FileAddress.of(Path.of(path.text))) == ConfirmDialogCommand.CLOSE) window.overlay = null
      }
      onDispose { focus.enter = null }
    }
    Column {
      UiText("Open")
      with(NoriaContext) { textInput(path) }
    }
  }
}
