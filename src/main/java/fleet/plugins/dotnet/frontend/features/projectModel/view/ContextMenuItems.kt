package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuItem
import fleet.frontend.filetree.WorkspaceTreeActionId
import fleet.frontend.filetree.WorkspaceTreeActionIds
import fleet.frontend.ui.components.ActionMenuItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId.*
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.CommonTrigger

/** The context menu of [item]: the solution view's actions offered in [actionContext], in menu order. */
internal fun menuItems(context: NoriaContext, item: SolutionViewTreeItem, actionContext: ActionContext): List<MenuItem> =
  listOf(CommonTrigger.NewFile, CommonTrigger.NewFolder, NewSolutionFolder.id, NewProject.id, AddExistingProject.id,
         WorkspaceTreeActionIds.InitRename.id, WorkspaceTreeActionId.DeleteFileOrFolder.id, CutFile.id, CopyFile.id, PasteFile.id,
         BuildProject.id, BuildSolution.id, RunTests.id, ReloadProject.id, AddProjectDependency.id, AddPackageDependency.id,
         RemoveProjectDependency.id, RemovePackageDependency.id)
    .mapNotNull { ActionMenuItem(it, actionContext) }
