/*
 * Asks the tree's owner to move the items' node keys under the target's node key and passes the
 * answer to handleProjectModelAnswer with this undo session as its context.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.fs.UndoSessionContext
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal suspend fun UndoSessionContext.regularMoveInside(
  tree: ProjectModelTreeEntity,
  targetItem: SolutionViewTreeItemWithDnD,
  items: List<SolutionViewTreeItemWithDnD>,
  cut: Boolean,
) {
  val answer = tree.owner.moveInside(
    target = targetItem.key.nodeKey,
    children = items.map { it.key.nodeKey },
    cut = cut,
  )
  handleProjectModelAnswer(ctx = this, answer = answer)
}
