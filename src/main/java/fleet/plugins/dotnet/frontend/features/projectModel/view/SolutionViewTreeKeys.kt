package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.MenuOrigin
import fleet.frontend.ui.following.FollowingKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.StateCell
import noria.model.ActionContext
import noria.model.UniqueDataKey
import noria.model.components.TreePath
import noria.ui.components.tree.TreeModel

/**
 * What the solution view's tree publishes for actions.
 */
object SolutionViewTreeKeys {
  val treeModel = UniqueDataKey<TreeModel<SolutionViewTreeItem>>("solution-view/tree-model")
  val cursorTreeItem = UniqueDataKey<SolutionViewTreeItem?>("solution-view/cursor")
  val selectedTreeItems = UniqueDataKey<List<SolutionViewTreeItem>>("solution-view/selection")

  /** The items actions work on: the selection, or the cursor when it lies outside the selection. */
  val nodes = UniqueDataKey<List<SolutionViewTreeItem>>("solution-view/nodes")

  /** The menu origin of the cursor's row: setting it opens that row's menu. */
  val cursorMenuOrigin = UniqueDataKey<StateCell<MenuOrigin?>>("solution-view/cursor-menu-origin")

  /** The capability of the rows' drag and drop: files and folders dragged onto a row move into it. */
  val SolutionViewDndMoveFilesEnabledKey = UniqueDataKey<Boolean>("solution-view/dnd-move-files")
}

/**
 * What the solution view publishes to the views following it.
 */
object SolutionViewTreeKey {
  val cursorKey = FollowingKey("solution-view/cursor")
  val expansionsKey = FollowingKey("solution-view/expansions")
}

/** The item at the cursor, else the only item actions work on. */
fun ActionContext.cursorNode(): SolutionViewTreeItem? = get(SolutionViewTreeKeys.cursorTreeItem) ?: get(SolutionViewTreeKeys.nodes)?.singleOrNull()

fun treePath(item: SolutionViewTreeItem): TreePath = item.treePath()
