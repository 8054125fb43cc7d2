package fleet.plugins.dotnet.frontend.features.projectModel.view

import kotlinx.coroutines.CoroutineScope

/**
 * Reveals the node of [location] in the view opened there.
 */
internal class SolutionViewNodeAction(
  private val location: SolutionViewLocation.Node,
  private val view: SolutionView,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    locateSolutionViewNode(location, view)
  }
}
