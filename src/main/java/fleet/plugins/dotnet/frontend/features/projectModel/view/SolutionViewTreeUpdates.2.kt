package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.consumeAsFlow

internal suspend fun CoroutineScope.observeTreeUpdates(treeEntity: ProjectModelTreeEntity) {
  treeEntity.updates.consumeAsFlow().collect { update ->
    try {
      // Only RequestExpand does any work: each node id in toUpdate is refreshed. Other deltas are
      // ignored.
      when (update) {
        is ProjectModelTreeDelta.DescriptionChanged -> {
          // Ignore description updates
        }
        is ProjectModelTreeDelta.RequestExpand -> {
          update.toUpdate.forEach { updatedNodeId ->
            refreshNode(updatedNodeId, treeEntity, update)
          }
        }
        else -> {}
      }
    }
    catch (e: CancellationException) {
      // This is caught before Throwable so cancelling the scope still stops collection.
      throw e // propagate cancellation
    }
    catch (t: Throwable) {
      // Swallow all other exceptions and errors, to avoid disrupting the update flow
      SolutionViewLogger.logger.error(t)
    }
  }
}
