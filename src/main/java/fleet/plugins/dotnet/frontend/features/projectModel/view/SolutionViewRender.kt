package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext

/**
 * Render callback that draws the given solution view through Noria.
 */
internal class SolutionViewRender(private val entity: SolutionView) : (NoriaContext, RenderOptions) -> Unit {
  override fun invoke(renderer: NoriaContext, options: RenderOptions) {
    renderer.solutionView(entity)
  }
}
