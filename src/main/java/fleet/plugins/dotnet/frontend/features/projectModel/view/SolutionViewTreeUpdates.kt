/*
 * Moves project model deltas through each tree's updates channel: bindTreeToService queues a
 * request to expand the solution root, then forwards the service's deltas into the channel through
 * TreeUpdateCollector, while observeTreeUpdates, also reachable as requestHandler, drains that
 * channel and refreshes nodes.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.solutionViewRootKey
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.consumeAsFlow

private class SolutionViewTreeUpdates(
  private val service: SolutionViewService,
  private val tree: ProjectModelTreeEntity
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val updates = service.subscribeUpdates()
    // Sent before collecting starts, so this coroutine queues the root expand ahead of any service
    // delta it forwards.
    tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(solutionViewRootKey.nodeKey), true))
    updates.collect(TreeUpdateCollector(tree))
  }

}

/** Passes the service's deltas to the tree, starting with loading the solutions. */
internal suspend fun bindTreeToService(service: SolutionViewService, tree: ProjectModelTreeEntity) =
  coroutineScope { SolutionViewTreeUpdates(service, tree)(this) }

/** Applies the tree's deltas as they come. */
internal suspend fun CoroutineScope.requestHandler(treeEntity: ProjectModelTreeEntity) = observeTreeUpdates(treeEntity)

internal suspend fun CoroutineScope.observeTreeUpdates(treeEntity: ProjectModelTreeEntity) {
  // consumeAsFlow allows only one collection and cancels the channel when collection ends,
  // including on cancellation.
  treeEntity.updates.consumeAsFlow().collect { update ->
    try {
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
      // This catch must stay before the Throwable one, or cancellation would be logged and
      // swallowed.
      throw e // propagate cancellation
    }
    catch (t: Throwable) {
      // Swallow all other exceptions and errors, to avoid disrupting the update flow
      SolutionViewLogger.logger.error(t)
    }
  }
}
