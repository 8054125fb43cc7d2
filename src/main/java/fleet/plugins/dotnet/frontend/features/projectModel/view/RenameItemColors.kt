package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext

/**
 * [itemCellColors] with a transparent background, used for the tree item that is being renamed.
 */
private object RenameItemColors : (NoriaContext, ItemOpts) -> ItemCellColors {
  override fun invoke(noriaContext: NoriaContext, itemOpts: ItemOpts): ItemCellColors {
    // Only the background is overridden; all other colors come from itemCellColors for the same
    // options.
    return noriaContext.itemCellColors(itemOpts).copy(background = Color.Transparent)
  }
}
