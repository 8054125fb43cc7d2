package example

import fleet.frontend.actions.performAction
import fleet.frontend.clipboard.clipboardText
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId
import noria.windowManagement.api.Clipboard

// The solution view's context menu: `menu` opens the cursor row's (the keyboard's menu); `choose N` performs an entry.
internal val editCommands: Map<String, Command> = mapOf(
  "menu" to { ui { window -> "not available".takeUnless { window.focusedContext().performAction(DotnetActionId.ShowContextMenu.id) } } },
  "clipboard" to { Clipboard.read(clipboardText) ?: "no text in the clipboard" },
)
