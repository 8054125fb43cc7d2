/*
 * Opens a solution view: openSolutionView creates a SolutionView entity in a change, launches
 * SolutionViewNodeAction when the location is a node, and returns a view rendered by
 * SolutionViewRenderer.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private class SolutionViewLocationHandler(
  private val pluginScope: PluginScope,
  internal val viewType: ViewTypeBuilder<SolutionViewLocation>,
) : suspend (CoroutineScope, SolutionViewLocation) -> View<SolutionViewLocation> {
  override suspend operator fun invoke(scope: CoroutineScope, location: SolutionViewLocation): View<SolutionViewLocation> {
    val entity = change(SolutionViewEntityFactory)
    when (location) {
      SolutionViewLocation.None -> {
      }
      is SolutionViewLocation.Node -> {
        // Launched in pluginScope rather than in the coroutineScope of openSolutionView, so the
        // view is returned without waiting for the node action, which keeps running afterwards.
        pluginScope.launch(block = SolutionViewNodeAction(location, entity))
      }
    }

    return viewType.View(entity, SolutionViewRenderer(entity))
  }
}

/** The view of a new solution view entity at [location]. */
internal suspend fun ViewTypeBuilder<SolutionViewLocation>.openSolutionView(pluginScope: PluginScope, location: SolutionViewLocation): View<SolutionViewLocation> =
  coroutineScope { SolutionViewLocationHandler(pluginScope, this@openSolutionView)(this, location) }
