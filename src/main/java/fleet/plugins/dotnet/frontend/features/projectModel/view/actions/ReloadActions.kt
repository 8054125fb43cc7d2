/*
 * Defines two solution-view actions that reload the project under the tree cursor: one plain, one
 * that also collects diagnostics and shows where they were saved in a scratch editor. Both cancel
 * any tree search first and pass the event on unless the cursor is on a project node. They find
 * the tree entity by the item's tree key and ask its owner, inside withEntities, to reload that
 * node in a coroutine.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.lookupOne
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.InternalAction
import fleet.frontend.editor.scratch.openScratchEditor
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ShowOpts
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.Propagate
import noria.model.buildAction

fun reloadProjectAction(pluginScope: PluginScope): Action = InternalAction(
    buildAction(DotnetActionId.ReloadProject.id, "Reload Project") {
        setDefaultIcon(IconKeys.build)
        val treeModel = required(SolutionViewTreeKeys.treeModel)
        val cursorTreeItem = required(SolutionViewTreeKeys.cursorTreeItem)
        callback {
            val treeModel = getValue(treeModel)
            treeModel.cancelSearch()

            // Only project nodes can be reloaded; anything else is passed on
            val selectedItem = getValue(cursorTreeItem)
            val projectFileAddress = (selectedItem as? SolutionViewProjectTreeItem)?.address
                                         ?: return@callback propagate()

            // The lookup runs before launching, so a missing entity ends the callback with no
            // reload started.
            val entity = lookupOne(ProjectModelTreeEntity::id, selectedItem.key.treeKey) ?: return@callback
            coroutineScope.launch {
                withEntities(entity) {
                    // The tree key only finds the entity; the node key picks which project its
                    // owner reloads.
                    entity.owner.reloadProject(selectedItem.key.nodeKey)
                }
            }
        }
    }
)

fun reloadProjectActionWithDiagnostic(pluginScope: PluginScope): Action = InternalAction(
    buildAction(DotnetActionId.ReloadProjectWithDiag.id, "Reload Project (Diagnostic)") {
        setDefaultIcon(IconKeys.build)
        val treeModel = required(SolutionViewTreeKeys.treeModel)
        val cursorTreeItem = required(SolutionViewTreeKeys.cursorTreeItem)
        val windowEntity = required(FleetDataKeys.window)
        callback {
            val treeModel = getValue(treeModel)
            treeModel.cancelSearch()

            // Only project nodes can be reloaded; anything else is passed on
            val selectedItem = getValue(cursorTreeItem)
            val projectFileAddress = (selectedItem as? SolutionViewProjectTreeItem)?.address
                ?: return@callback propagate()

            coroutineScope.launch {
                // Unlike the plain action, the lookup runs inside the coroutine, so the callback
                // returns STOP even if no entity matches.
                val entity = lookupOne(ProjectModelTreeEntity::id, selectedItem.key.treeKey) ?: return@launch
                withEntities(entity) {
                    // A null result shows the failure text; otherwise the paths are joined with
                    // the default ", " separator.
                    val paths = entity.owner.reloadProjectWithDiagnostic(selectedItem.key.nodeKey)
                    val result = paths?.let { "Diagnostic is collected to: ${paths.path.joinToString()}" }
                                     ?: "Failed to reload project"
                    openScratchEditor(result, ShowOpts(window = getValue(windowEntity)))
                }
            }
            // Once a project node is matched, the event is stopped here whatever the reload later
            // returns.
            Propagate.STOP
        }
    }
)
