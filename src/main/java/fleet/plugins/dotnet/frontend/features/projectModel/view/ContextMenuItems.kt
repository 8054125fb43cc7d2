package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.MenuOrigin
import fleet.frontend.ui.components.ActionMenuItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId.*
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.editActions
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.modificationsActions
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.newItemsActions
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.showActions
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewCommonTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithLocation
import noria.NoriaContext
import noria.StateCell
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation

private val projectEntries = listOf(AddExistingProject.id, NewProject.id)

/**
 * The context menu of [item]: the menu's groups (new items for the files, folders and projects; Open In; for the
 * movable items rename and delete, cut, copy, the paths and paste), with the entries of its kind that they do not hold,
 * as offered in [actionContext].
 */
@Composable
internal fun menuItems(context: NoriaContext, item: SolutionViewTreeItem, actionContext: ActionContext): List<MenuItem> = with(context) {
  val newItems = if (item is SolutionViewTreeItemWithLocation && item is SolutionViewTreeItemWithDnD) newItemsActions(actionContext) else emptyList()
  val kindEntries = when (item) {
    is SolutionViewSolutionTreeItem -> listOf(NewSolutionFolder.id) + projectEntries + listOf(BuildSolution.id, RebuildSolution.id, CleanSolution.id)
    is SolutionViewSolutionFolderTreeItem -> listOf(NewSolutionFolder.id) + projectEntries
    is SolutionViewProjectTreeItem -> listOf(BuildProject.id, RunTests.id, ReloadProject.id, ReloadProjectWithDiag.id, AddProjectDependency.id, AddPackageDependency.id)
    is SolutionViewProjectFolderTreeItem -> listOf(RunTests.id)
    is SolutionViewTreeItemWithDnD -> emptyList()
    // dependencies and references
    is SolutionViewCommonTreeItem -> listOf(AddProjectDependency.id, AddPackageDependency.id, RemoveProjectDependency.id, RemovePackageDependency.id)
    else -> emptyList()
  }.mapNotNull { ActionMenuItem(it, actionContext) }
  val edits = if (item is SolutionViewTreeItemWithDnD) modificationsActions(actionContext) + editActions(actionContext) else emptyList()
  newItems + kindEntries + showActions(actionContext) + edits
}

/** Opens the menu of the cursor's row where the host places it (the keyboard's context menu). */
internal fun showContextMenuAction(): Action = Action(
  id = ShowContextMenu.id,
  requires = setOf(SolutionViewTreeKeys.cursorTreeItem, SolutionViewTreeKeys.cursorMenuOrigin),
  presentation = ActionPresentation("Show Context Menu"),
) { context -> ResetMenuOriginAction(context[SolutionViewTreeKeys.cursorMenuOrigin]!!)(this, context) }

/** The popup menu of one row: [menuItems] of [solutionViewTreeItem]; none to show closes the popup. */
internal fun ContextMenuItems(
  solutionViewTreeItem: SolutionViewTreeItem,
  actionContextCollector: ActionContextCollector,
  menuOriginState: StateCell<MenuOrigin?>,
): @Composable (NoriaContext) -> List<MenuItem> = { context ->
  menuItems(context, solutionViewTreeItem, actionContextCollector.collectActionContext()).ifEmpty {
    menuOriginState.update(ClearMenuOrigin)
    emptyList()
  }
}
