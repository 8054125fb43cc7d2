package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.MenuOrigin
import fleet.frontend.filetree.WorkspaceTreeActionId
import fleet.frontend.filetree.WorkspaceTreeActionIds
import fleet.frontend.ui.components.ActionMenuItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId.*
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewCommonTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import noria.NoriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.CommonTrigger

private val projectEntries = listOf(AddExistingProject.id, NewProject.id)
private val editEntries = listOf(WorkspaceTreeActionIds.InitRename.id, WorkspaceTreeActionId.DeleteFileOrFolder.id, CutFile.id, CopyFile.id, PasteFile.id)

/** The context menu of [item]: the solution view's actions for its kind that are offered in [actionContext]. */
internal fun menuItems(context: NoriaContext, item: SolutionViewTreeItem, actionContext: ActionContext): List<MenuItem> =
  when (item) {
    is SolutionViewSolutionTreeItem -> listOf(NewSolutionFolder.id) + projectEntries + listOf(BuildSolution.id, RebuildSolution.id, CleanSolution.id)
    is SolutionViewSolutionFolderTreeItem -> listOf(NewSolutionFolder.id) + projectEntries + editEntries
    is SolutionViewProjectTreeItem -> listOf(CommonTrigger.NewFile, CommonTrigger.NewFolder) + editEntries +
      listOf(BuildProject.id, RunTests.id, ReloadProject.id, ReloadProjectWithDiag.id, AddProjectDependency.id, AddPackageDependency.id)
    is SolutionViewProjectFolderTreeItem -> listOf(CommonTrigger.NewFile, CommonTrigger.NewFolder) + editEntries + RunTests.id
    is SolutionViewTreeItemWithDnD -> listOf(CommonTrigger.NewFile) + editEntries
    // dependencies and references
    is SolutionViewCommonTreeItem -> listOf(AddProjectDependency.id, AddPackageDependency.id, RemoveProjectDependency.id, RemovePackageDependency.id)
    else -> emptyList()
  }.mapNotNull { ActionMenuItem(it, actionContext) }

/** The popup menu of one row: [menuItems] of [solutionViewTreeItem]; none to show closes the popup. */
internal class ContextMenuItems(
  private val solutionViewTreeItem: SolutionViewTreeItem,
  private val actionContextCollector: ActionContextCollector,
  private val menuOriginState: StateCell<MenuOrigin?>,
) : (NoriaContext) -> List<MenuItem> {
  override fun invoke(context: NoriaContext): List<MenuItem> =
    menuItems(context, solutionViewTreeItem, actionContextCollector.collectActionContext()).ifEmpty {
      menuOriginState.update(ClearMenuOrigin)
      emptyList()
    }
}
