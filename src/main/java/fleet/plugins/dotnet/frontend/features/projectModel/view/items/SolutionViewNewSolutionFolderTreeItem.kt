/*
 * Stands for a solution folder that is being named and does not exist yet, with a blank name and
 * the solution folder icon. Its rename flow goes from validateName to rename, which asks the tree
 * owner to add a folder under the parent item inside one undo group. If renaming is cancelled, the
 * placeholder node is deleted. After a rename, afterRename asks for the parent's children to be
 * loaded.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.api.errorOrNull
import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.user.currentUser
import fleet.frontend.util.ValidationError
import fleet.kernel.saga
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewIcons
import fleet.util.UID
import kotlinx.coroutines.sync.withLock
import noria.model.ActionContext
import noria.model.ThemeKey

class SolutionViewNewSolutionFolderTreeItem(
  node: ProjectModelNodeEntity,
  view: SolutionView,
  parent: SolutionViewTreeItem?
) : SolutionViewCommonTreeItem(node, view, parent),
  SolutionViewTreeItemWithRename {
  /**
   * Blank until the user types a name in the rename editor.
   */
  override val name: String = ""

  override val isExpandable: Boolean = true

  override fun calculateIcon(newName: String): ThemeKey<String> {
    return SolutionViewIcons.solutionFolder
  }

  override fun cancelRename(context: ActionContext, newName: String?, broken: Boolean) {
    // Deletes the placeholder whatever newName and broken are, so a cancelled edit leaves no empty
    // folder node behind.
    findPluginScope(DotnetPlugin).changeAsync {
      delete(this@SolutionViewNewSolutionFolderTreeItem.node)
    }
  }

  override suspend fun afterRename(newName: String, context: ActionContext) {
    val tree = node.tree ?: return
    val parentNode = node.parent ?: return

    saga(findPluginScope(DotnetPlugin), tree, parentNode) {
      // ask the backend to load the parent's children so the new folder shows up
      if (parentNode.childrenSyncState == ChildrenState.NotSynced) {
        tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(parentNode.id.nodeKey), false))
      }
    }
  }

  override suspend fun validateName(newName: String): ValidationError? {
    return validateNewName(newName)
  }

  override suspend fun rename(newName: String, context: ActionContext): ValidationError? {
    val tree = node.tree ?: return ValidationError("Could not locate project model service")
    val undoService = UndoService.service() ?: return ValidationError("Could not locate undo api")
    return withEntities(tree) {
      withOpenedDocumentsForProjectFiles(listOf(this@SolutionViewNewSolutionFolderTreeItem)) {
        // Holding the tree's modification mutex keeps this creation from running alongside other
        // changes to the same tree.
        tree.modificationMutex.withLock {
          var error: ValidationError? = null

          // A random UID gives each creation its own undo group, even when two folders share a
          // name.
          val undoGroupKey = SolutionViewUndoGroupKey("Create '$newName'", UID.random())

          doGroupedOperation(
            undoService,
            currentUser(),
            undoGroupKey.toAttributes()
          ) {
            commit()
            // Needs a parent item; a null parent throws here instead of returning a
            // ValidationError.
            tree.owner.addSolutionFolder(requireNotNull(parent).key.nodeKey, newName).collect { rpcResult ->
              val errorResult = rpcResult.errorOrNull()
              // When several results fail, only the last message is kept.
              if (errorResult != null) {
                error = ValidationError(errorResult.message)
              }
              else {
                handleProjectModelOperation(this, rpcResult.getOrThrow())
              }
            }
          }
          // Null when every result succeeded.
          error
        }
      }
    }
  }
}
