/*
 * Builds the suspend action that moves dragged or cut items under a target node. The move body
 * runs inside withOpenedDocumentsForProjectFiles over the target plus the items. Only after that
 * body finishes is the target expanded: first a request goes out on the tree's update channel,
 * then the view's tree model expands it if the context has one.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.undo.UndoService
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.treePath
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import noria.model.ActionContext

internal fun regularMoveAction(
    targetItem: SolutionViewTreeItemWithDnD,
    items: List<SolutionViewTreeItemWithDnD>,
    tree: ProjectModelTreeEntity,
    context: ActionContext,
    undoService: UndoService,
    undoGroupKey: SolutionViewUndoGroupKey,
    cut: Boolean,
    primaryItem: SolutionViewTreeItemWithDnD,
): suspend CoroutineScope.() -> Unit = {
    withOpenedDocumentsForProjectFiles(
        listOf(targetItem) + items,
        regularMoveBody(tree, undoService, undoGroupKey, targetItem, items, cut),
    )

    // Request expansion of the target node in the project model tree, then expand it in the view
    tree.updates.send(ProjectModelTreeDelta.RequestExpand(listOf(targetItem.key.nodeKey), false))
    context.get(SolutionViewTreeKeys.treeModel)?.expand(treePath(targetItem))

    // The follow-up step gets at most 5 seconds
    withTimeout(5000, regularMoveTimeoutBody(context,primaryItem,targetItem))
}
