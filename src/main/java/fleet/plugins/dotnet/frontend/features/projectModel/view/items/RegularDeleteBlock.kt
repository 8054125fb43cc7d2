/*
 * Runs the action built by regularDeleteAction from the tree, undo service, undo group key and
 * items, inside withOpenedDocumentsForProjectFiles for the same item list.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.undo.UndoService
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal suspend fun regularDeleteBlock(
  items: List<SolutionViewTreeItemWithDelete>,
  tree: ProjectModelTreeEntity,
  undoService: UndoService,
  undoGroupKey: SolutionViewUndoGroupKey,
) {
  withOpenedDocumentsForProjectFiles(items = items, action = regularDeleteAction(
    tree = tree,
    undoService = undoService,
    undoGroupKey = undoGroupKey,
    items = items,
  ))
}
