/*
 * Renders a SolutionView entity by calling solutionView on the Noria context.
 * SolutionViewRendererBody does the same with a default RenderOptions.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext

internal class SolutionViewRender(private val entity: SolutionView) : @Composable (NoriaContext, RenderOptions) -> Unit {
  @Composable
  override fun invoke(renderer: NoriaContext, options: RenderOptions) {
    renderer.solutionView(entity)
  }
}

@Composable
internal fun SolutionViewRendererBody(entity: SolutionView) = SolutionViewRender(entity)(NoriaContext, RenderOptions())
