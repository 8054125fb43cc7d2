/*
 * Four solution view actions add or remove a project's project or package references by editing
 * its project file. All of them go through projectFileAction. A selector maps the cursor row to
 * the project item that owns it, and the condition offers the action only when the selector finds
 * one. The handler then opens the project file in an editor and asks the supplied function for
 * daemon quick-fix actions on its document. It applies those actions in a single change that may
 * move the caret and posts each resulting hint as a notification. The add actions take a project
 * row itself; the remove actions take a reference row two levels below its project.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import fleet.common.document.DocumentEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.frontend.notifications.NotificationEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor.SolutionViewPackageReferenceNode
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor.SolutionViewProjectReferenceNode
import fleet.plugins.dotnet.frontend.features.proj.MsProjCodeActions
import fleet.plugins.dotnet.frontend.features.projectModel.view.cursorNode
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewCommonTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.protocol.code.daemon.DaemonApi
import fleet.protocol.code.daemon.runDaemonActions
import kotlin.reflect.KClass
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.Propagate

/**
 * The code actions depend only on the opened project document; the project item and the cursor row
 * passed in are ignored.
 */
fun solutionViewAddProjectDependencyAction(pluginScope: PluginScope): Action =
  projectFileAction(DotnetActionId.AddProjectDependency, "Add Project Reference", { it as? SolutionViewProjectTreeItem }) { document, _, _ ->
    MsProjCodeActions.createAddProjectReferenceCodeActions(document)
  }

fun solutionViewAddPackageDependencyAction(pluginScope: PluginScope): Action =
  projectFileAction(DotnetActionId.AddPackageDependency, "Add Package Reference", { it as? SolutionViewProjectTreeItem }) { document, _, _ ->
    MsProjCodeActions.createAddPackageReferenceCodeActions(document)
  }

fun solutionViewRemoveProjectDependencyAction(pluginScope: PluginScope): Action =
  projectFileAction(DotnetActionId.RemoveProjectDependency, "Remove Project Reference", { referenceProject(it, SolutionViewProjectReferenceNode::class) }) { document, project, item ->
    val referenced = requireNotNull(item.description?.location)
    // Both the referencing project and the referenced one are passed as path components, not as
    // addresses.
    MsProjCodeActions.removeProjectReference(document, project.address.path.components, referenced.path.components)
  }

/**
 * The package to remove is identified by the reference row's display name, not by a location.
 */
fun solutionViewRemovePackageDependencyAction(pluginScope: PluginScope): Action =
  projectFileAction(DotnetActionId.RemovePackageDependency, "Remove Package Reference", { referenceProject(it, SolutionViewPackageReferenceNode::class) }) { document, _, item ->
    MsProjCodeActions.removeNugetPackage(document, item.name)
  }

// The project of a reference row of [kind]: references lie under the project's Dependencies row.
private fun referenceProject(item: SolutionViewTreeItem, kind: KClass<out SolutionViewNodeDescriptor>): SolutionViewProjectTreeItem? =
  item.takeIf { kind.isInstance((it as? SolutionViewCommonTreeItem)?.node?.node?.descriptor) }?.parent?.parent as? SolutionViewProjectTreeItem

/**
 * Offered when [project] finds the project of the cursor row: opens the project file and applies the code actions
 * [codeActions] makes for its document; the caret goes where they put it and their hints are shown.
 */
private fun projectFileAction(
  id: DotnetActionId,
  title: String,
  project: (SolutionViewTreeItem) -> SolutionViewProjectTreeItem?,
  codeActions: suspend (DocumentEntity, SolutionViewProjectTreeItem, SolutionViewCommonTreeItem) -> List<DaemonApi.QuickFixResponseAction>,
): Action = Action(
  id = id.id,
  presentation = ActionPresentation(title),
  condition = { context, presentation -> presentation.takeIf { context.cursorNode()?.let(project) != null } },
) { context ->
  val item = context.cursorNode() ?: return@Action Propagate.CONTINUE
  // Both null checks repeat the condition's test when the action runs, and they fall through with
  // CONTINUE instead of consuming the event when no project is found.
  val projectItem = project(item) ?: return@Action Propagate.CONTINUE
  launch {
    val editor = navigate(projectItem.address, null, ShowOpts())
    // The cast holds for every selector in this file: the add selector returns only project items,
    // which extend SolutionViewCommonTreeItem, and referenceProject matches only rows of that
    // class.
    val actions = codeActions(editor.document, projectItem, item as SolutionViewCommonTreeItem)
    change {
      val outcome = runDaemonActions(actions)
      // a change that does not place the caret drops it (carets are not moved along with edits here)
      if (actions.any { it is DaemonApi.ApplyDiffAction }) editor.caret = outcome.caret
      outcome.hints.forEach { hint ->
        new(NotificationEntity::class) {
          text = hint.text
          isError = hint.isError
        }
      }
    }
  }
  // STOP is returned at once; the navigation and the edit finish later in the launched coroutine.
  Propagate.STOP
}
