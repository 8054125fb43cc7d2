/*
 * Builds the default location for the solution view. It registers a new action and a jump action,
 * each firing its own dotnet action id. It then builds a location from the same builder that
 * starts at SolutionViewLocation.None.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.navigation.DefaultLocation
import fleet.frontend.navigation.DefaultLocationBuilder
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId

internal object SolutionViewDefaultLocation : (DefaultLocationBuilder<SolutionViewLocation>) -> DefaultLocation<SolutionViewLocation> {
  override fun invoke(defaultLocation: DefaultLocationBuilder<SolutionViewLocation>): DefaultLocation<SolutionViewLocation> {
    defaultLocation.defineNewAction {
      trigger(DotnetActionId.NewSolutionView.id)
    }
    defaultLocation.defineJumpAction {
      trigger(DotnetActionId.JumpToSolutionView.id)
    }
    // Built only after both actions have been defined on the builder.
    return defaultLocation.DefaultLocation { SolutionViewLocation.None }
  }
}
