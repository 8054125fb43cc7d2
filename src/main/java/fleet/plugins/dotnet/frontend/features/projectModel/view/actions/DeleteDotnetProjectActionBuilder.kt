/*
 * Builds the presenter for a solution-view action that deletes the project or solution folder
 * under the tree cursor. When run, it cancels any tree search. In a coroutine it then resolves the
 * cursor item to its ProjectModelTreeEntity, asks the user to confirm in an alert dialog, and
 * sends the delete request to the tree's owner. The deletion runs while holding the tree's
 * modification mutex and inside a grouped undo operation. A missing cursor item, matching entity
 * or undo service, or a cancelled dialog, ends the action without deleting.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.showAlertDialog
import fleet.frontend.user.currentUser
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewUndoGroupKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.handleProjectModelAnswer
import fleet.util.UID
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import noria.model.ActionBuilder
import noria.model.Presenter
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

internal object DeleteDotnetProjectActionBuilder : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    // These keys are only declared here; their values are read later through performScope.getValue
    // when the callback runs.
    val cursorTreeItem = actionBuilder.required(SolutionViewTreeKeys.cursorTreeItem)
    val treeModel = actionBuilder.required(SolutionViewTreeKeys.treeModel)
    val windowEntity = actionBuilder.required(FleetDataKeys.window)

    return actionBuilder.callback { performScope ->
      performScope.getValue(treeModel).cancelSearch()

      performScope.coroutineScope.launch {
        val projectItem = performScope.getValue(cursorTreeItem)

        if (projectItem == null) return@launch

        // Look up the single tree entity whose id matches the item's tree key
        val prop = ProjectModelTreeEntity::id
        val value = projectItem.key.treeKey
        var single: ProjectModelTreeEntity? = null
        var found = false
        for (element in lookupImpl(DbContext.threadBound.impl, prop, value, ProjectModelTreeEntity::class)) {
          // A second match throws instead of picking one. So zero matches leave single null and
          // stop at the next check, and exactly one match proceeds.
          if (found) {
            throw IllegalArgumentException(
              "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
          }
          single = element
          found = true
        }
        val tree = single ?: return@launch

        val undoService = UndoService.service() ?: return@launch

        // A random UID gives each invocation of the action a distinct undo group key.
        val undoGroupKey = SolutionViewUndoGroupKey("Delete dotnet project", UID.random())

        val removeAttachedFilesCheckbox = createRemoveAttachedFilesCheckbox(projectItem)

        // A solution folder item gets "Delete Solution Folder", for example, and any item type not
        // listed falls back to "Delete".
        val title = when (projectItem) {
          is SolutionViewProjectTreeItem -> "Delete Project"
          is SolutionViewSolutionFolderTreeItem -> "Delete Solution Folder"
          else -> "Delete"
        }

        val confirmText = "Do you want to delete '${projectItem.name}'? This action cannot be undone"

        val alertDialogResult = showAlertDialog(title, confirmText, performScope.getValue(windowEntity),
                                                arrayOf(AlertDialogAction.Cancel(), AlertDialogAction.Confirm("Delete", true)),
                                                removeAttachedFilesCheckbox)

        // Only an explicit Cancel stops here; any other result type goes on to the deletion.
        if (alertDialogResult.type == AlertDialogActionType.Cancel) return@launch

        // The dialog's doNotAsk flag carries the checkbox state. When no checkbox was created,
        // attached files are never removed, whatever the flag says.
        val removeAttachedFilesOnDelete = removeAttachedFilesCheckbox != null && alertDialogResult.doNotAsk

        withEntities(tree) {
          // The mutex serialises this delete with other holders of the same tree's lock. The
          // grouped operation inside it records the changes under undoGroupKey.
          tree.modificationMutex.withLock {
            doGroupedOperation(undoService, currentUser(), undoGroupKey.toAttributes()) {
              val answer = tree.owner.deleteProject(projectItem.key.nodeKey, removeAttachedFilesOnDelete)
              handleProjectModelAnswer(answer)
            }
          }
        }
      }
    }
  }
}
