package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService

import kotlinx.coroutines.CoroutineScope

private class SolutionViewTreeUpdates(
  private val service: SolutionViewService,
  private val tree: ProjectModelTreeEntity
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val updates = service.subscribeUpdates()
    // Sent before collecting starts, so this expand request is queued ahead of every collected
    // delta.
    tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(-1), true))
    // Suspends for as long as the update flow keeps emitting.
    updates.collect(TreeUpdateCollector(tree))
  }

}
