// Stand-in for the host's tab layout (fleet.frontend.ui.layout): what an empty tool tab shows.
package fleet.frontend.ui.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import noria.model.ThemeKey

/** The placeholder of a tool tab with nothing to show: its icon and [title], a hint [text] and the [actions] offered. */
@Composable
fun defaultTabPlaceholder(icon: ThemeKey<String>, title: String, text: AnnotatedString, actions: @Composable () -> Unit) =
  Column(Modifier.padding(top = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Icon(icon, Modifier.padding(end = 6.dp))
      UiText(title)
    }
    UiText(text)
    Spacer(Modifier.height(12.dp))
    actions()
  }
