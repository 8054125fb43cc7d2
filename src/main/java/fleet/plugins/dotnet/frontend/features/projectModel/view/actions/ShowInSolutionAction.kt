/*
 * Reveals a file from the context in the solution view. After activating the view, the handler
 * finds that view's entity and the solution tree and passes the file to openSolutionViewFile; it
 * gives up without a message when either one is missing.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.byEntityType
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ViewEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.activateSolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.openSolutionViewFile
import fleet.plugins.dotnet.frontend.features.projectModel.view.solutionViewTree
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.Propagate

/**
 * Opens the solution view and puts its cursor on the file of the context (one under a workspace root), loading and
 * expanding the nodes down to it.
 */
fun showInSolutionAction(): Action = Action(
  id = DotnetActionId.ShowInSolution.id,
  requires = setOf(FileAddressForRevealInSolution),
  presentation = ActionPresentation("Show in Solution"),
) { context ->
  val file = context[FileAddressForRevealInSolution]?.firstOrNull()?.fileAddress ?: return@Action Propagate.CONTINUE
  launch {
    activateSolutionView(true)
    val window = context[FleetDataKeys.window]
    // Takes the last solution view in the context's window, or in any window when the context
    // names none.
    val view = byEntityType(ViewEntity::class).lastOrNull { it.userEntity is SolutionView && (window == null || it.window == window) }
    val tree = solutionViewTree() ?: return@launch
    openSolutionViewFile(tree, file, view?.userEntity as? SolutionView ?: return@launch)
  }
  // STOP is returned before the view opens; the work runs in the launched coroutine.
  Propagate.STOP
}
