/*
 * Action handler that resets the shared menu origin to automatic placement.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin
import kotlinx.coroutines.CoroutineScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.Propagate

internal class ResetMenuOriginAction(
  private val menuOriginState: StateCell<MenuOrigin?>
) : (CoroutineScope, ActionContext) -> Propagate {
  override fun invoke(scope: CoroutineScope, context: ActionContext): Propagate {
    menuOriginState.update(AutomaticMenuOrigin)
    // STOP keeps the action from propagating to further handlers once it has been handled.
    return Propagate.STOP
  }
}
