// Stand-in for the host's action buttons (fleet.frontend.ui.components).
package fleet.frontend.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.actions.performAction
import fleet.frontend.layout.lastFocusedWindow
import noria.NoriaContext
import noria.model.ActionId

/** Where a button shows the shortcut of its action; the stand-in has no shortcuts to show. */
enum class ShortcutHintPosition { Inline, Below, None }

/** A button with [text] that performs the action [actionId] in the window's focused context when clicked. */
@Composable
fun NoriaContext.actionButton(actionId: ActionId, text: String, style: ButtonStyle, shortcutHintPosition: ShortcutHintPosition) =
  Box(Modifier.clickable { lastFocusedWindow().focusedContext().performAction(actionId) }
        .background(Theme[ThemeKeys.selectionBackground], RoundedCornerShape(4.dp)).padding(style.padding)) {
    UiText(text, Theme[ThemeKeys.textSelected])
  }
