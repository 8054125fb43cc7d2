/*
 * Creates a ProjectModelTreeEntity inside a database change: createTreeChange builds a
 * ProjectModelTreeCreator, whose invoke calls new on the ChangeScope and hands the fresh entity to
 * ProjectModelTreeInit.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.fs.SharedProjectRootEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService

private class ProjectModelTreeCreator(
  private val newId: Int,
  private val service: SolutionViewService,
  private val sharedProjectRoot: SharedProjectRootEntity,
) : (ChangeScope) -> ProjectModelTreeEntity {
  override fun invoke(changeScope: ChangeScope): ProjectModelTreeEntity = with(changeScope) {
    new(ProjectModelTreeEntity::class) {
      ProjectModelTreeInit(newId, service, sharedProjectRoot).invoke(this)
    }
  }
}

/**
 * Callable only on a ChangeScope, so it must run within a change; each call makes a separate
 * entity.
 */
internal fun ChangeScope.createTreeChange(newId: Int, service: SolutionViewService, sharedProjectRoot: SharedProjectRootEntity): ProjectModelTreeEntity =
  ProjectModelTreeCreator(newId, service, sharedProjectRoot)(this)
