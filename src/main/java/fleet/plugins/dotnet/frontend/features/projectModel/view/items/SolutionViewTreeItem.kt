package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import androidx.compose.runtime.Composable
import fleet.api.FileAddress
import fleet.api.SolutionViewItemKey
import fleet.compose.theme.components.ItemCellColors
import fleet.frontend.util.ValidationError
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

/**
 * An item of the solution view's tree: the node [key] shown in [view] under [parent] (null for the root).
 */
interface SolutionViewTreeItem {
  val view: SolutionView
  val key: SolutionViewItemKey
  val parent: SolutionViewTreeItem?
  val name: String

  /** The row's text. */
  val text: String
  val isExpandable: Boolean

  /** The loaded children, as rows of the tree. */
  fun children(): List<TreeItem<SolutionViewTreeItem>>

  /** Asks the backend for the children unless they are loaded or being loaded. */
  fun expand()

  fun treePath(): TreePath = TreePath(key, parent?.treePath())

  @Composable
  fun NoriaContext.render(path: TreePath, opts: TreeItemOpts, colors: ItemCellColors)

  /** The cursor moved here with single-click opening: a file opens in a preview. */
  suspend fun select(context: ActionContext)

  /** The row was confirmed (double click): a file opens. */
  fun confirm(context: ActionContext)
}

/** An item that stands for a file or folder ([address]). */
interface SolutionViewTreeItemWithLocation : SolutionViewTreeItem {
  val address: FileAddress
}

/** An item the user may rename; the view edits its name while it is the view's renamingItem. */
interface SolutionViewTreeItemWithRename : SolutionViewTreeItem {
  fun cancelRename(context: ActionContext, newName: String?, broken: Boolean)

  suspend fun afterRename(newName: String, context: ActionContext)

  suspend fun validateName(newName: String): ValidationError?

  suspend fun rename(newName: String, context: ActionContext): ValidationError?
}

interface SolutionViewTreeItemWithDelete : SolutionViewTreeItem

/** An item that other items may be dragged or pasted into. */
interface SolutionViewTreeItemWithDnD : SolutionViewTreeItem {
  fun accept(item: SolutionViewTreeItemWithDnD): Boolean

  suspend fun moveInside(context: ActionContext, items: List<SolutionViewTreeItemWithDnD>, cut: Boolean)
}
