/*
 * Creates an empty SolutionView entity; it runs only inside a change, as
 * SolutionViewLocationHandler does.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope

internal object SolutionViewEntityFactory: (ChangeScope) -> SolutionView {
  override fun invoke(changeScope: ChangeScope): SolutionView = with(changeScope) {
    new(SolutionView::class)
  }
}
