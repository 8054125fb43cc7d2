/*
 * Sets up a new tree entity with its id, owning service and shared project root, plus a fresh
 * update channel and unlocked mutex of its own.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.common.fs.SharedProjectRootEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

internal class ProjectModelTreeInit(
  private val newId: Int,
  private val service: SolutionViewService,
  private val sharedProjectRoot: SharedProjectRootEntity,
) : (ProjectModelTreeEntity) -> Unit {
  override fun invoke(entity: ProjectModelTreeEntity) {
    entity.id = newId
    entity.owner = service
    // Buffered channel: up to 8192 deltas can wait unread before send suspends the producer.
    entity.updates = Channel(8192)
    entity.modificationMutex = Mutex()
    entity.root = sharedProjectRoot
  }
}
