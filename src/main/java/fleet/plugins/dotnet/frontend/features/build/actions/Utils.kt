/*
 * Turns an editor's document into a .NET build run in a terminal.
 * getProjectModelInformationForDocument finds the document's code-insight state, its active
 * project and the one solution entity for that root. The two PerformScope actions call it
 * synchronously and return false when it yields null. Otherwise they launch a coroutine that
 * builds a request, takes the single DotnetBuildService entity and passes its run task to
 * executeInTerminal. Project builds first resolve the project file path and then go through
 * executeProjectBuildRequest.
 */
package fleet.plugins.dotnet.frontend.features.build.actions

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.DocumentStateResult
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.DotnetDocumentStateEntity
import fleet.plugins.dotnet.common.features.build.createBuildRequest
import fleet.plugins.dotnet.common.features.build.createSolutionBuildRequest
import fleet.plugins.dotnet.common.services.DotnetBuildService
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.executeInTerminal

import kotlinx.coroutines.launch

import noria.model.PerformScope

suspend fun executeProjectBuildRequest(
  target: String,
  solutionEntity: ActiveSolutionFileEntity,
  projectFileAddress: FileAddress,
) {
  // For a virtual solution the request gets null instead of a solution file address, so only the
  // project is built. Otherwise the real solution file is passed along.
  val request =
    if (solutionEntity.isVirtual) {
      createBuildRequest(
        projectFileAddress.path.name,
        target,
        solutionEntity.root,
        null,
        projectFileAddress,
      )
    } else {
      createBuildRequest(
        projectFileAddress.path.name,
        target,
        solutionEntity.root,
        solutionEntity.fileAddress,
        projectFileAddress,
      )
    }

  // single() throws unless exactly one DotnetBuildService entity exists.
  val buildService: DotnetBuildService = byEntityType(DotnetBuildService::class).single()
  val runTask = buildService.createBuildRunTask(request)
  executeInTerminal(runTask, solutionEntity.root)
}

/**
 * Gives true only when the document resolves and its solution is not virtual, since a solution
 * build needs an actual solution file.
 */
fun validateBuildSolutionAction(editor: EditorEntity): Boolean {
  val projectModelForDocument = getProjectModelInformationForDocument(editor)
  return projectModelForDocument != null && !projectModelForDocument.solutionFileEntity.isVirtual
}

fun PerformScope.doSolutionBuildAction(
  editor: EditorEntity,
  target: String,
): Boolean {
  val projectModelForDocument = getProjectModelInformationForDocument(editor) ?: return false
  val service = projectModelForDocument.status.producer
  val solutionEntity = projectModelForDocument.solutionFileEntity
  // The action returns true right away while the build runs later; withEntities scopes the work to
  // the service and solution entities.
  coroutineScope.launch {
    withEntities(service, solutionEntity) {
      val request =
        createSolutionBuildRequest(
          solutionEntity.fileAddress.path.name,
          target,
          solutionEntity.root,
          solutionEntity.fileAddress,
        )

      val buildService: DotnetBuildService = byEntityType(DotnetBuildService::class).single()
      val runTask = buildService.createBuildRunTask(request)
      executeInTerminal(runTask, solutionEntity.root)
    }
  }

  return true
}

fun PerformScope.doProjectBuildAction(editor: EditorEntity, target: String): Boolean {
  val projectModelForDocument = getProjectModelInformationForDocument(editor) ?: return false
  val service = projectModelForDocument.status.producer
  val solutionEntity = projectModelForDocument.solutionFileEntity
  val projectDescriptor = projectModelForDocument.projectDescriptor
  coroutineScope.launch {
    withEntities(service) {
      // If calculateProjectPath returns null, no request is made; the action has already reported
      // true.
      val projectFileAddress = service.calculateProjectPath(projectDescriptor) ?: return@withEntities
      executeProjectBuildRequest(target, solutionEntity, projectFileAddress)
    }
  }

  return true
}

fun getProjectModelInformationForDocument(
  editor: EditorEntity
): DocumentProjectModelInformation? {
  val document = editor.document
  // Of the state entities for this document, the first one opened with code insight is used; with
  // none, the result is null.
  val documentStatus =
    lookupImpl(
      DbContext.threadBound.impl,
      DotnetDocumentStateEntity::document,
      document,
      DotnetDocumentStateEntity::class,
    ).find {
      it.state is DocumentStateResult.OpenedWithCodeInsight
    } ?: return null

  val codeInsightState = documentStatus.state as DocumentStateResult.OpenedWithCodeInsight
  // Only the project flagged active is used; if no project is active, the result is null.
  val activeProject = codeInsightState.projects.find { it.isActive } ?: return null
  val root = documentStatus.root
  val rootProperty = ActiveSolutionFileEntity::root
  val solutionCandidates =
    lookupImpl(DbContext.threadBound.impl, rootProperty, root, ActiveSolutionFileEntity::class)
  // At most one solution entity is expected per root
  var single: ActiveSolutionFileEntity? = null
  var found = false
  // Zero candidates leaves single null and the function returns null; a second candidate throws
  // IllegalArgumentException naming both entities.
  for (element in solutionCandidates) {
    if (found) {
      throw IllegalArgumentException(
        "Collection contains more than one matching element: $single, $element  searched prop $rootProperty and value $root"
      )
    }
    single = element
    found = true
  }
  val solutionEntity = single ?: return null
  return DocumentProjectModelInformation(solutionEntity, documentStatus, activeProject.descriptor)
}
