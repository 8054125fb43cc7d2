/*
 * Keeps the origin when shown, else null: (Automatic, false) gives null.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin

internal object MenuOriginIfShown : (MenuOrigin?, Boolean) -> MenuOrigin? {
  override fun invoke(origin: MenuOrigin?, newShown: Boolean): MenuOrigin? =
    if (newShown) origin else null
}
