/*
 * Composable that draws a large "Open…" action button bound to the ShowSolutionSelector action id,
 * with its shortcut hint shown inline.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.largeButtonStyle
import fleet.frontend.ui.components.ShortcutHintPosition
import fleet.frontend.ui.components.actionButton
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId
import noria.NoriaContext

internal object NoSolutionViewButton : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    // with(context) puts the context in scope as the receiver for the actionButton call.
    with(context) {
      actionButton(DotnetActionId.ShowSolutionSelector.id, "Open…",
                   style = largeButtonStyle(), shortcutHintPosition = ShortcutHintPosition.Inline)
    }
  }
}
