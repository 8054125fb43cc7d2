/*
 * Menu-origin update that ignores the previous origin and clears it to null.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin

internal object ClearMenuOrigin : (MenuOrigin?) -> MenuOrigin? {
  override fun invoke(previous: MenuOrigin?): MenuOrigin? {
    return null
  }
}
