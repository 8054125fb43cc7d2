/*
 * Moves the dragged items into the target item, passing cut through, under the tree's
 * modificationMutex and inside one undo operation grouped by undoGroupKey's attributes for the
 * current user.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.user.currentUser
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

import kotlinx.coroutines.sync.withLock

internal suspend fun regularMoveBlock(
  tree: ProjectModelTreeEntity,
  undoService: UndoService,
  undoGroupKey: SolutionViewUndoGroupKey,
  targetItem: SolutionViewTreeItemWithDnD,
  items: List<SolutionViewTreeItemWithDnD>,
  cut: Boolean,
) {
  tree.modificationMutex.withLock {
    // The lock is taken before the undo group opens, so at most one holder of this tree's mutex
    // works on the tree at a time, and each move lands in one undo group.
    undoService.doGroupedOperation(fleetUser = currentUser(),
                                   groupKey = undoGroupKey.toAttributes()) {
      regularMoveInside(tree = tree, targetItem = targetItem, items = items, cut = cut)
    }
  }
}
