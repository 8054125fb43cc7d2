/*
 * Builds the Run Unit Tests action, which needs the solution view's cursor tree item. When
 * invoked, the callback resolves the item's root node and derives a working directory and a test
 * reference from it. It then finds the one matching ProjectModelTreeEntity in the database and
 * launches a DotnetUnitTestRunTask in a terminal on a coroutine.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.features.run.DotnetUnitTestRunTask
import fleet.plugins.dotnet.common.features.run.PathType
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithLocation
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getDirectory
import fleet.protocol.run.RunTask
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import noria.model.Action
import noria.model.buildAction

internal fun runDotnetUnitTestAction(pluginScope: PluginScope): Action = buildAction(id = DotnetActionId.RunTests.id, title = "Run Unit Tests") {
  val cursorTreeItem = required(SolutionViewTreeKeys.cursorTreeItem)
  callback {
    // The !! throws if the key yields null; the required declaration above is what this relies on.
    val treeItem: SolutionViewTreeItem = getValue(key = cursorTreeItem)!!
    val root = getRootNode(treeItem)

    // Only a root with a location can supply a working directory; for any other root the callback
    // does nothing.
    if (root is SolutionViewTreeItemWithLocation) {
      val workDir = getDirectory(root.address)
      // Solution folders are referenced by solution path and located items by their joined path.
      // Any other item kind gives null and ends the callback without running anything.
      val reference = when (treeItem) {
        is SolutionViewSolutionFolderTreeItem -> getSolutionPath(treeItem)
        is SolutionViewTreeItemWithLocation -> treeItem.address.path.joinToString()
        else -> null
      } ?: return@callback
      // Look up the single tree entity for the root key; more than one match is an error
      val prop = ProjectModelTreeEntity::id
      val treeKey = root.key.treeKey
      var single: ProjectModelTreeEntity? = null
      var found = false
      // Zero matches leave single null and end the callback at the elvis below. A second match
      // fails the require, naming both entities, so exactly one entity must exist for the key.
      for (element in lookupImpl(DbContext.threadBound.impl, prop, treeKey, ProjectModelTreeEntity::class)) {
        require(!found) {
          "Collection contains more than one matching element: $single, $element  searched prop $prop and value $treeKey"
        }
        single = element
        found = true
      }
      val treeEntity = single ?: return@callback
      // Only solution folders are tagged with a path type; every other item sends null.
      val pathType = when (treeItem) {
        is SolutionViewSolutionFolderTreeItem -> PathType.SolutionFolder
        else -> null
      }
      // Runs on the action's coroutine scope, so the callback returns before the terminal task is
      // started.
      coroutineScope.launch {
        val task = RunTask(
          name = "Test ${(treeItem as? SolutionViewTreeItemWithLocation)?.address?.path?.components?.last()}",
          type = DotnetUnitTestRunTask.TYPE,
          workingDirectory = workDir,
          data = Json.encodeToJsonElement(DotnetUnitTestRunTask(reference, pathType))
        )
        task.executeInTerminal(root = treeEntity.root)
      }
    }
  }
}
