/*
 * Treats the menu as shown exactly when an origin is set; the closure context is unused.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin
import noria.ClosureContext

internal object MenuOriginIsSet : (ClosureContext, MenuOrigin?) -> Boolean {
  override fun invoke(context: ClosureContext, origin: MenuOrigin?): Boolean = origin != null
}
