// Stand-in for the host's text input (noria.ui.components): one line of text the window's keyboard types into.
package noria.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import noria.NoriaContext

data class TextInputStyle(val padding: PaddingValues = PaddingValues(horizontal = 4.dp))

/** Shows [model]'s text; while shown it is where `type` writes. */
@Composable
fun NoriaContext.textInput(model: TextInputModel, modifier: Modifier = Modifier, style: TextInputStyle = TextInputStyle()) {
  val focus = LocalInputFocus.current
  DisposableEffect(focus, model) {
    focus.text = model
    onDispose { if (focus.text === model) focus.text = null }
  }
  UiText("› " + model.text, modifier = modifier.padding(style.padding))
}
