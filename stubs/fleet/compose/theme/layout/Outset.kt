// Stand-in for the host's layout modifiers (fleet.compose.theme.layout).
package fleet.compose.theme.layout

import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Moves the component outwards by [start]. */
fun Modifier.outset(start: Dp): Modifier = offset(x = -start)
