/*
 * Context actions of the solution view that rename, delete, undo and redo. The plain delete and
 * the project delete share the delete trigger and split the selection between them. deletableNodes
 * accepts a selection only when every row can be deleted and none is a project or solution folder,
 * which leaves those rows to the project delete built by DeleteDotnetProjectActionBuilder. Each
 * handler returns STOP at once and does its work in a launched coroutine, so dialogs and backend
 * calls run after the handler has returned.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.undo.UndoService
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.filetree.WorkspaceTreeActionId
import fleet.frontend.filetree.WorkspaceTreeActionIds
import fleet.frontend.layout.AlertDialogCheckbox
import fleet.frontend.layout.showAlertDialog
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.cursorNode
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDelete
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewUndoGroupKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.regularDeleteBlock
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.model.buildAction
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

/** Starts renaming the cursor's item in place. */
fun renameContextAction(): Action = Action(
  id = DotnetActionId.Rename.id,
  requires = setOf(SolutionViewTreeKeys.treeModel, SolutionViewTreeKeys.cursorTreeItem),
  presentation = ActionPresentation("Rename…"),
  triggers = setOf(WorkspaceTreeActionIds.InitRename.id),
  condition = { context, presentation -> presentation.takeIf { context.cursorNode() is SolutionViewTreeItemWithRename } },
) { context ->
  context[SolutionViewTreeKeys.treeModel]!!.cancelSearch()
  // The condition offered the action only for a renamable cursor row; this cast relies on the
  // cursor still being such a row when the handler runs.
  val item = context.cursorNode() as SolutionViewTreeItemWithRename
  // startRenaming takes a ChangeScope, so the renaming item is stored on the view inside a change.
  launch { withEntities(item.view) { change { item.view.startRenaming(this, item) } } }
  Propagate.STOP
}

/**
 * Projects and solution folders count as project-like; a selection that holds either is not
 * offered to the plain delete.
 */
private fun SolutionViewTreeItem.isProjectLike() = this is SolutionViewProjectTreeItem || this is SolutionViewSolutionFolderTreeItem

// the selected items a plain delete removes: projects and solution folders go through the project delete
private fun ActionContext.deletableNodes(): List<SolutionViewTreeItemWithDelete>? =
  get(SolutionViewTreeKeys.nodes)?.takeIf { nodes -> nodes.isNotEmpty() && nodes.all { it is SolutionViewTreeItemWithDelete && !it.isProjectLike() } }
    ?.filterIsInstance<SolutionViewTreeItemWithDelete>()

/** Deletes the selected files and folders once the user confirms. */
fun deleteContextAction(): Action = Action(
  id = DotnetActionId.Delete.id,
  requires = setOf(SolutionViewTreeKeys.treeModel, SolutionViewTreeKeys.nodes, FleetDataKeys.window),
  presentation = ActionPresentation("Delete…"),
  triggers = setOf(WorkspaceTreeActionId.DeleteFileOrFolder.id),
  condition = { context, presentation -> presentation.takeIf { context.deletableNodes() != null } },
) { context ->
  val items = context.deletableNodes()!!
  // For rows named a.cs and b.cs the dialog asks: Do you want to delete 'a.cs', 'b.cs'?
  launch {
    val answer = showAlertDialog("Delete", "Do you want to delete ${items.joinToString { "'${it.name}'" }}?", context[FleetDataKeys.window]!!,
                                 arrayOf(AlertDialogAction.Cancel(), AlertDialogAction.Confirm("Delete", true)))
    // Only a Cancel answer aborts; any other answer type, including the confirm, goes on to the
    // delete.
    if (answer.type == AlertDialogActionType.Cancel) return@launch
    // The tree is looked up from the first item's key alone and every item is deleted through it;
    // a missing tree or undo service ends the delete without any message.
    val tree = lookupOne(ProjectModelTreeEntity::id, items.first().key.treeKey) ?: return@launch
    val undoService = UndoService.service() ?: return@launch
    // A fresh random UID keeps this delete apart in the undo history from earlier edits that are
    // also named Delete.
    withEntities(tree) { regularDeleteBlock(items, tree, undoService, SolutionViewUndoGroupKey("Delete", UID.random())) }
  }
  Propagate.STOP
}

/** Deletes the cursor's project or solution folder from the solution once confirmed. */
fun deleteProjectContextAction(): Action =
  buildAction(WorkspaceTreeActionId.DeleteFileOrFolder.id, "Delete…", DeleteDotnetProjectActionBuilder)

/** The checkbox of the project delete dialog: a project may take its folder along. */
internal fun createRemoveAttachedFilesCheckbox(item: SolutionViewTreeItem): AlertDialogCheckbox? =
  if (item is SolutionViewProjectTreeItem) AlertDialogCheckbox("Remove attached files") else null

/** Undoes ([undo]) or redoes the last edit made in the solution view. */
fun solutionViewTreeUndoAction(undo: Boolean): Action = Action(
  id = (if (undo) DotnetActionId.Undo else DotnetActionId.Redo).id,
  requires = setOf(SolutionViewTreeKeys.treeModel),
  presentation = ActionPresentation(if (undo) "Undo" else "Redo"),
) {
  // Undo and redo go through UndoService, not through the tree model the action requires; with no
  // service the action does nothing but still consumes the event.
  launch { UndoService.service()?.let { if (undo) it.undo() else it.redo() } }
  Propagate.STOP
}
