// Stand-in for the host's theme values (fleet.compose.theme): the screen density.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import noria.NoriaContext

val NoriaContext.density: Density
  @Composable get() = LocalDensity.current
