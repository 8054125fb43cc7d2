/*
 * Menu-origin update that ignores the previous origin and always switches to automatic placement.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin

internal object AutomaticMenuOrigin : (MenuOrigin?) -> MenuOrigin? {
  override fun invoke(previous: MenuOrigin?): MenuOrigin? {
    return MenuOrigin.Automatic
  }
}
