// Stand-in for the host's theme keys (fleet.compose.theme.keys).
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import noria.model.ThemeKey

object ThemeKeys {
  val text = ThemeKey("text.default", Color(0xFF1F1F1F))
  val textDimmed = ThemeKey("text.dimmed", Color(0xFF8A8A8A))
  val textSelected = ThemeKey("text.selected", Color.White)
  val selectionBackground = ThemeKey("selection.background", Color(0xFF3574F0))
  val panelBackground = ThemeKey("panel.background", Color(0xFFF2F3F5))
  val popupBackground = ThemeKey("popup.background", Color.White)
  val border = ThemeKey("border", Color(0xFFC9CCD6))
}

/** The theme: the value of each key (the stand-in has the default theme only). */
object Theme {
  operator fun <T> get(key: ThemeKey<T>): T = key.default
}
