package example

import androidx.compose.runtime.mutableStateOf
import fleet.compose.theme.components.MenuOrigin
import fleet.frontend.layout.Overlay
import fleet.frontend.layout.focusToolPanel
import fleet.frontend.layout.lastFocusedWindow
import fleet.plugins.dotnet.frontend.features.projectModel.view.ContextMenuPopup
import fleet.plugins.dotnet.frontend.features.projectModel.view.cursorNode
import noria.NoriaContext
import noria.stateCell

// The solution view's context menu: `menu` opens it on the cursor's row; `choose N` performs an entry.
internal val editCommands: Map<String, Command> = mapOf(
  "menu" to {
    lastFocusedWindow().focusToolPanel()
    ui { window ->
      val context = window.focusedContext()
      val cursor = mutableStateOf(context.cursorNode())
      window.overlay = Overlay("Menu", context) { ContextMenuPopup(cursor, { context }, stateCell<MenuOrigin?>(MenuOrigin.Automatic))(NoriaContext) }
      null
    }
  },
)
