/*
 * Defines the solution view's context actions that build a project and build, rebuild or clean a
 * solution. Each action requires the tree model and cursor item keys. Its callback first cancels
 * any tree search, then maps the cursor item to a ProjectModelTreeEntity through its tree key. The
 * project action finds the active solution sharing that entity's root and hands it to
 * executeProjectBuildRequest. The solution actions create a solution build request with a verb,
 * turn it into a run task through the one DotnetBuildService entity, and run it in a terminal at
 * the root; if a lookup fails, an action does nothing.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.features.build.createSolutionBuildRequest
import fleet.plugins.dotnet.common.services.DotnetBuildService
import fleet.plugins.dotnet.frontend.features.build.actions.executeProjectBuildRequest
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getSolutionFilePath
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction

/**
 * Here the whole callback body, cancelSearch included, runs inside the launched coroutine, unlike
 * the solution actions below.
 */
fun buildProjectContextAction(pluginScope: PluginScope): Action =
  buildAction(DotnetActionId.BuildProject.id, "Build Project") {
    setDefaultIcon(IconKeys.build)

    val treeModelKey = required(SolutionViewTreeKeys.treeModel)

    val cursorTreeItemKey = required(SolutionViewTreeKeys.cursorTreeItem)

    callback {
      coroutineScope.launch {
        treeModelKey.value.cancelSearch()

        // The !! throws if no item is under the cursor when the callback runs.
        val treeItem = cursorTreeItemKey.value!!

        // Items other than SolutionViewProjectTreeItem give null here, so the action does nothing
        // for them beyond cancelling search.
        val projectFileAddress = (treeItem as? SolutionViewProjectTreeItem)?.address

        val projectModelTreeEntity = lookupOne(ProjectModelTreeEntity::id, treeItem.key.treeKey)

        if (projectFileAddress != null && projectModelTreeEntity != null) {
          // the project is built within the solution that owns its root
          val activeSolutionFileEntity = lookupOne(ActiveSolutionFileEntity::root, projectModelTreeEntity.root)
          // With no active solution registered for the root, no build is started and nothing is
          // reported.
          if (activeSolutionFileEntity != null) {
            executeProjectBuildRequest("Build", activeSolutionFileEntity, projectFileAddress)
          }
        }
      }
    }
  }

fun buildSolutionContextAction(pluginScope: PluginScope): Action =
  buildAction(DotnetActionId.BuildSolution.id, "Build Solution") {
    setDefaultIcon(IconKeys.build)

    val treeModelKey = required(SolutionViewTreeKeys.treeModel)

    val cursorTreeItemKey = required(SolutionViewTreeKeys.cursorTreeItem)

    callback {
      // Search is cancelled synchronously, before the coroutine is launched.
      treeModelKey.value.cancelSearch()

      val cursorTreeItem = cursorTreeItemKey.value!!

      val slnPath = getSolutionFilePath(cursorTreeItem)

      val projectModelTreeEntity = lookupOne(ProjectModelTreeEntity::id, cursorTreeItem.key.treeKey)

      // Both the solution file path and the tree entity must resolve; otherwise the callback ends
      // after only cancelling search.
      if (slnPath != null && projectModelTreeEntity != null) {
        // The request is named after the solution file's name and carries the verb "Build"; the
        // rebuild and clean actions differ only in this verb and in setting no default icon.
        val buildRequest = createSolutionBuildRequest(slnPath.path.name,
                                                      "Build", projectModelTreeEntity.root,
                                                      slnPath)

        coroutineScope.launch {
          // single() throws unless exactly one DotnetBuildService entity exists.
          val buildService = byEntityType(DotnetBuildService::class).single()
          val buildRunTask = buildService.createBuildRunTask(buildRequest)
          // The terminal runs at the project model root, the same root stored in the request.
          executeInTerminal(buildRunTask, projectModelTreeEntity.root)
        }
      }
    }
  }

fun rebuildSolutionContextAction(pluginScope: PluginScope): Action =
  buildAction(DotnetActionId.RebuildSolution.id, "Rebuild Solution") {
    // Unlike the build actions, no default icon is set here.
    val treeModelKey = required(SolutionViewTreeKeys.treeModel)

    val cursorTreeItemKey = required(SolutionViewTreeKeys.cursorTreeItem)

    callback {
      treeModelKey.value.cancelSearch()

      val cursorTreeItem = cursorTreeItemKey.value!!
      val slnPath = getSolutionFilePath(cursorTreeItem)

      val projectModelTreeEntity = lookupOne(ProjectModelTreeEntity::id, cursorTreeItem.key.treeKey)

      if (slnPath != null && projectModelTreeEntity != null) {
        val buildRequest = createSolutionBuildRequest(slnPath.path.name,
                                                      "Rebuild", projectModelTreeEntity.root,
                                                      slnPath)

        coroutineScope.launch {
          val buildService = byEntityType(DotnetBuildService::class).single()
          val buildRunTask = buildService.createBuildRunTask(buildRequest)
          executeInTerminal(buildRunTask, projectModelTreeEntity.root)
        }
      }
    }
  }


/**
 * Same flow as buildSolutionContextAction, with the verb "Clean" and no default icon.
 */
fun cleanSolutionContextAction(pluginScope: PluginScope): Action =
  buildAction(DotnetActionId.CleanSolution.id, "Clean Solution") {
    val treeModelKey = required(SolutionViewTreeKeys.treeModel)

    val cursorTreeItemKey = required(SolutionViewTreeKeys.cursorTreeItem)

    callback {
      treeModelKey.value.cancelSearch()

      val cursorTreeItem = cursorTreeItemKey.value!!
      val slnPath = getSolutionFilePath(cursorTreeItem)

      val projectModelTreeEntity = lookupOne(ProjectModelTreeEntity::id, cursorTreeItem.key.treeKey)

      if (slnPath != null && projectModelTreeEntity != null) {
        val buildRequest = createSolutionBuildRequest(slnPath.path.name,
                                                      "Clean", projectModelTreeEntity.root,
                                                      slnPath)

        coroutineScope.launch {
          val buildService = byEntityType(DotnetBuildService::class).single()
          val buildRunTask = buildService.createBuildRunTask(buildRequest)
          executeInTerminal(buildRunTask, projectModelTreeEntity.root)
        }
      }
    }
  }
