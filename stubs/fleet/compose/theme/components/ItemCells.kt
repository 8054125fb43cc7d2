// Stand-in for the host's themed components: tree cells and buttons (fleet.compose.theme.components).
package fleet.compose.theme.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext

/** The colours of a list or tree row: the selected row stands out. */
fun NoriaContext.itemCellColors(itemOpts: ItemOpts): ItemCellColors = popupItemCellColors(itemOpts)

/** How a button is drawn: its inner padding. */
class ButtonStyle(val padding: Dp)

fun largeButtonStyle(): ButtonStyle = ButtonStyle(8.dp)
