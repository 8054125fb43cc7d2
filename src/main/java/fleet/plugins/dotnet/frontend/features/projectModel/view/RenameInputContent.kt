/*
 * Renders the inline text box shown while a tree item is being renamed. The box is bound to the
 * given model and takes focus as soon as it appears. It keeps the style's start and end padding
 * but sets top and bottom padding to zero. It is also pushed outward by the start padding, so the
 * padding lies outside the box's original bounds.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.autoFocus
import fleet.compose.theme.layout.outset
import noria.NoriaContext
import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle
import noria.ui.components.textInput

internal class RenameInputContent(
  private val textInputStyle: TextInputStyle,
  private val textInputModel: TextInputModel,
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(noriaContext: NoriaContext) {
    // With a start padding of 8.dp, the box extends 8.dp outward and its inner start padding is
    // also 8.dp, so the text begins at the original edge. Both paddings are resolved as
    // left-to-right whatever the real layout direction.
    noriaContext.textInput(
      model = textInputModel,
      modifier = Modifier
        .autoFocus()
        // shift the input outwards by the style's start padding
        .outset(start = textInputStyle.padding.calculateStartPadding(LayoutDirection.Ltr)),
      style = textInputStyle.copy(
        padding = PaddingValues(
          start = textInputStyle.padding.calculateStartPadding(LayoutDirection.Ltr),
          top = 0.dp,
          end = textInputStyle.padding.calculateEndPadding(LayoutDirection.Ltr),
          bottom = 0.dp
        )
      ),
    )

  }
}
