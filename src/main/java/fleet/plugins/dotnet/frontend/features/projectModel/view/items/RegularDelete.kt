/*
 * Deletes the given solution view items through the tree's owner as one undoable group for the
 * current user, then handles the owner's answer.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.user.currentUser
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

import kotlinx.coroutines.sync.withLock

internal suspend fun regularDelete(
  tree: ProjectModelTreeEntity,
  undoService: UndoService,
  undoGroupKey: SolutionViewUndoGroupKey,
  items: List<SolutionViewTreeItemWithDelete>,
) {
  // The mutex keeps other modifications of this tree from running during the delete.
  tree.modificationMutex.withLock {
    undoService.doGroupedOperation(currentUser(), undoGroupKey.toAttributes()) {
      val result = tree.owner.deleteItem(items.map { it.key.nodeKey })
      handleProjectModelAnswer(this, result)
    }
  }
}
