/*
 * Supplies a null menu origin, usable as a menu origin state's starting value.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin

internal object MenuOriginStateDefault : (() -> MenuOrigin?) {
    override fun invoke(): MenuOrigin? = null
}
