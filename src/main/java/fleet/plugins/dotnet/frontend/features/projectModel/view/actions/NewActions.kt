/*
 * Defines the solution-view actions for creating a .NET project, file, folder or solution folder,
 * and for adding an existing project. Each action first cancels the tree model's search, then
 * reads the item under the cursor and does its work in a coroutine or through the plugin scope.
 * The solution-folder action inserts a placeholder node entity in renaming state, selects the tree
 * item built from it and starts an inline rename on the view. Adding an existing project opens a
 * file dialog and passes the chosen project file, the solution path and any solution-folder path
 * to the CLI operations.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.api.SolutionViewItemKey
import fleet.api.extension
import fleet.api.fileAttributesOrNull
import fleet.api.parent
import fleet.common.topology.Filesystem
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.fsd.showOpenDialog
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.kernel.plugins.PluginScope
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelNodeDescription
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.DotnetCliOperations
import fleet.plugins.dotnet.frontend.features.projectModel.MsprojTypes
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.cursorNode
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFileTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithLocation
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getSolutionFilePath
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getSolutionFolderPath
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.toSolutionTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.showNewDotnetProjectDialog
import fleet.plugins.dotnet.frontend.features.projectModel.view.treePath
import java.util.Locale
import kotlin.reflect.KProperty1
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.buildAction

/**
 * The callback asserts that a cursor item exists, then shows the new-project dialog for that item
 * through the plugin scope's asynchronous change.
 */
fun newProjectAction(pluginScope: PluginScope) = buildAction(DotnetActionId.NewProject.id, "New Project…") {
  val treeModel = required(SolutionViewTreeKeys.treeModel)
  val cursorTreeItem = required(SolutionViewTreeKeys.cursorTreeItem)
  callback {
    treeModel.value.cancelSearch()
    val solutionViewTreeItem = cursorTreeItem.value!!
    pluginScope.changeAsync { showNewDotnetProjectDialog(solutionViewTreeItem) }
  }
}

fun newFileContextAction(pluginScope: PluginScope): Action =
  Action(
    id = DotnetActionId.NewFile.id,
    requires = setOf(SolutionViewTreeKeys.treeModel,
                     SolutionViewTreeKeys.nodes),
    presentation = ActionPresentation(name = "New File…"),
    triggers = setOf(CommonTrigger.NewFile)
  ) { actionContext ->
    val treeModel = actionContext.get(SolutionViewTreeKeys.treeModel)!!
    // Search is cancelled even when the cursor item turns out to lack a location and the action
    // then propagates.
    treeModel.cancelSearch()
    // Only items with a location are handled; any other cursor node returns CONTINUE so another
    // handler for the NewFile trigger can act.
    val item = actionContext.cursorNode() as? SolutionViewTreeItemWithLocation ?: return@Action Propagate.CONTINUE
    // Creation runs in its own coroutine, so STOP is returned without waiting for the file to be
    // created.
    launch {
      createNewItem(item, treeModel, isFolder = false)
    }
    Propagate.STOP
  }

fun newFolderContextAction(pluginScope: PluginScope): Action =
  Action(
    id = DotnetActionId.NewFolder.id,
    requires = setOf(SolutionViewTreeKeys.treeModel,
                     SolutionViewTreeKeys.nodes),
    presentation = ActionPresentation(name = "New Folder…"),
    triggers = setOf(CommonTrigger.NewFolder)
  ) { actionContext ->
    val treeModel = actionContext.get(SolutionViewTreeKeys.treeModel)!!
    treeModel.cancelSearch()
    val item = actionContext.cursorNode() as? SolutionViewTreeItemWithLocation ?: return@Action Propagate.CONTINUE
    // Same flow as the new-file action, differing only in isFolder = true.
    launch {
      createNewItem(item, treeModel, isFolder = true)
    }
    Propagate.STOP
  }

// Finds the only entity whose property has the given value; fails when more than one matches.
private inline fun <reified E : LegacyEntity> lookupSingle(prop: KProperty1<E, *>, value: Any): E? {
  // The found flag, not a null check on single, records whether a match was seen.
  var single: Any? = null
  var found = false
  // The lookup reads the DbContext bound to the current thread, so this must run where one is
  // bound. Zero matches return null, and a second match throws with both elements in the message.
  for (element in lookupImpl(DbContext.threadBound.impl, prop, value, E::class)) {
    if (found) {
      throw IllegalArgumentException(
        "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
    }
    single = element
    found = true
  }
  return single as E?
}

fun newSolutionFolderContextAction(pluginScope: PluginScope): Action =
  Action(
    id = DotnetActionId.NewSolutionFolder.id,
    requires = setOf(SolutionViewTreeKeys.treeModel,
                     SolutionViewTreeKeys.nodes),
    presentation = ActionPresentation(name = "New Solution Folder")
  ) { actionContext ->
    val treeModel = actionContext.get(SolutionViewTreeKeys.treeModel)!!
    treeModel.cancelSearch()
    val item = actionContext.cursorNode() as? SolutionViewTreeItemWithLocation ?: return@Action Propagate.CONTINUE
    launch {

      // If either the tree or the cursor node has no entity, the coroutine ends without creating
      // anything.
      val tree = lookupSingle(ProjectModelTreeEntity::id, item.key.treeKey) ?: return@launch

      val node = lookupSingle(ProjectModelNodeEntity::id, item.key) ?: return@launch
      withEntities(tree) {
        // The id is taken once and reused both in the item key and in the ProjectModelNode, so the
        // two stay equal.
        val nodeId = tree.owner.getNextId()

        val projectModelNodeEntity = change {
          val itemKey = SolutionViewItemKey(tree.id, nodeId)
          // For a project or a project file, the new folder's address is one level up;
          // requireNotNull throws if that address has no parent.
          val address = if (item is SolutionViewProjectTreeItem ||
                            item is SolutionViewProjectFileTreeItem) {
            requireNotNull(item.address.parent())
          }
          else item.address
          new(ProjectModelNodeEntity::class) {
            // For a project or project file, the new node hangs under the item's parent node,
            // matching the address chosen above.
            this.parent = if (item is SolutionViewProjectTreeItem ||
                              item is SolutionViewProjectFileTreeItem) {
              node.parent
            }
            else node
            this.id = itemKey
            this.tree = tree
            // The node starts in renaming state, and its children are marked as not synced.
            this.isRenaming = true
            this.childrenSyncState = ChildrenState.NotSynced
            // The node kind marks it as a new solution folder and carries an empty description.
            this.node = ProjectModelNode(nodeId, SolutionViewNodeDescriptor.SolutionViewNewSolutionFolderNode(
              ProjectModelNodeDescription("", null, "", false, 0)
              , ""
            ))
          }
        }

        // The parent was set inside the change, so this fails only if node.parent was null for a
        // project or project file.
        val parentId = requireNotNull(projectModelNodeEntity.parent).id
        // The cast assumes the item built for this node supports renaming; any other item type
        // throws ClassCastException.
        val newItem = projectModelNodeEntity.toSolutionTreeItem(item.view, treeModel.getTreeItem(parentId)) as SolutionViewTreeItemWithRename
        // The new item is selected first; renaming then starts in a separate change scoped to the
        // view entity.
        treeModel.select(newItem.treePath())
        withEntities(item.view) {
          change {
            // startRenaming receives the change context as its first argument.
            item.view.startRenaming(this, newItem)
          }
        }
      }
    }
    Propagate.STOP
  }


fun addExistingProjectContextAction(pluginScope: PluginScope): Action = buildAction(DotnetActionId.AddExistingProject.id, "Add Existing Project…") {
  val treeModel = required(SolutionViewTreeKeys.treeModel)
  val cursorTreeItem = required(SolutionViewTreeKeys.cursorTreeItem)
  val windowEntity = required(FleetDataKeys.window)
  callback {
    coroutineScope.launch {
      treeModel.value.cancelSearch()
      val item = cursorTreeItem.value!!
      // An item with no solution file path ends the action before any dialog opens.
      val sln = getSolutionFilePath(item) ?: return@launch
      // Only solution-folder items yield a folder path; any other item passes an empty list.
      val slnFolder = if (item is SolutionViewSolutionFolderTreeItem) getSolutionFolderPath(item) else emptyList()
      // The dialog opens at the solution file path, which is computed again here.
      showOpenDialog(window = windowEntity.value, startDir = getSolutionFilePath(item)) { proj ->
        val fs = Filesystem.lookup(proj.hostId)!!
        // Every path through this handler returns CLOSE, so the dialog closes whether or not a
        // project was added; a missing user home skips the add.
        val userHome = fs.userHome ?: return@showOpenDialog ConfirmDialogCommand.CLOSE
        val isDir = fs.fs.fileAttributesOrNull(proj.path, true)?.isDirectory ?: false
        if (isDir) return@showOpenDialog ConfirmDialogCommand.CLOSE

        // The extension is lowercased with Locale.ROOT before the membership test, so a name
        // ending in "CSPROJ" is compared as "csproj".
        if (proj.extension.lowercase(Locale.ROOT) !in MsprojTypes.commonDotnetMsProjTypes) return@showOpenDialog ConfirmDialogCommand.CLOSE
        DotnetCliOperations.addExistingDotnetProject(sln, userHome, proj, slnFolder)

        ConfirmDialogCommand.CLOSE
      }
    }
  }
}
