/*
 * Builds the renderer of a solution view: it configures the view builder, then returns a Renderer
 * whose body draws the captured entity.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.layout.SharedLayoutId
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.setupToolClosingPolicy

internal class SolutionViewRenderer(private val entity: SolutionView) : (ViewBuilder<SolutionViewLocation>, ViewHandle<SolutionViewLocation>) -> Renderer {
  override fun invoke(viewBuilder: ViewBuilder<SolutionViewLocation>, handle: ViewHandle<SolutionViewLocation>): Renderer = with(viewBuilder) {
    // KClass.toString gives the same text for every instance, so all solution views share one
    // layout id.
    sharedLayoutId = SharedLayoutId(SolutionView::class.toString())
    saveSensitive = true
    setupToolClosingPolicy()
    Renderer {
      render { SolutionViewRendererBody(entity) }
    }
  }
}
