// Stand-in for the host's tree component (noria.ui.components.tree): thin Compose code.
package noria.ui.components.tree

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.FocusDataContext
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.storeVersion
import noria.ui.events.HandlerScope

val defaultTreeXOffsetStep: Dp = 16.dp

/** How a tree row is drawn: selected, opened, its depth. */
class TreeItemOpts(isSelected: Boolean, val isExpanded: Boolean, val depth: Int) : ItemOpts(isSelected)

/**
 * A node of a tree: its [item], [key] among its siblings, its [children], what [expand] does when its row opens,
 * and how its row is drawn ([render]). Two tree items are equal when their keys are.
 */
class TreeItem<T>(
  val item: T,
  val key: Any?,
  val isLeaf: Boolean,
  val children: (ReadScope) -> List<TreeItem<T>>,
  val expand: (ClosureContext, ActionContext) -> Unit,
  val render: @Composable NoriaContext.(TreePath, TreeItemOpts) -> Unit,
) {
  override fun equals(other: Any?): Boolean = other is TreeItem<*> && other.key == key

  override fun hashCode(): Int = key.hashCode()
}

/** A visible row: the item, its path and depth (the root's children are at depth 0). */
class TreeRow<T>(val item: TreeItem<T>, val path: TreePath, val depth: Int)

/** The items of a tree under [root] (not shown itself) and its [state]: opened rows, cursor and selection. */
class TreeModel<T>(val root: TreeItem<T>, val state: StateCell<TreeState>) {
  /** The item at [path], or null when it is not loaded. */
  fun resolve(path: TreePath): TreeItem<T>? {
    val parent = path.parentPath ?: return root.takeIf { it.key == path.key }
    return resolve(parent)?.children?.invoke(NoriaContext)?.firstOrNull { it.key == path.key }
  }

  /** The rows shown: the root's children and, under each opened row, its children. */
  fun visibleRows(): List<TreeRow<T>> {
    val rows = mutableListOf<TreeRow<T>>()
    val expansions = state.value.expansions
    fun walk(item: TreeItem<T>, path: TreePath, depth: Int) {
      for (child in item.children(NoriaContext)) {
        val childPath = TreePath(child.key, path)
        rows += TreeRow(child, childPath, depth)
        if (!child.isLeaf && childPath in expansions) walk(child, childPath, depth + 1)
      }
    }
    walk(root, TreePath(root.key, null), 0)
    return rows
  }

  /** Opens [path] and the rows above it. */
  fun expand(path: TreePath) {
    val paths = generateSequence(path) { it.parentPath }.toList()
    state.update { it.copy(expansions = it.expansions.addAll(paths)) }
  }

  fun collapse(path: TreePath) {
    state.update { it.copy(expansions = it.expansions.remove(path)) }
  }

  /** Puts the cursor on [tp], which becomes the selection. */
  /** Puts the cursor and the selection on [tp], opening the rows above it so that it shows. */
  fun select(tp: TreePath) {
    tp.parentPath?.let(::expand)
    state.update { it.copy(cursor = tp, selection = it.selection.clear().add(tp)) }
  }

  /** Ends a speed search typed into the tree; the stand-in tree has none, so there is nothing to end. */
  fun cancelSearch() {}
}

fun <T> treeCursor(model: TreeModel<T>): TreeItem<T>? = model.state.value.cursor?.let(model::resolve)

fun <T> treeCursor(context: FocusDataContext, model: TreeModel<T>): TreeItem<T>? = treeCursor(model)

fun <T> treeExpandedItems(model: TreeModel<T>): List<TreeItem<T>> = model.state.value.expansions.mapNotNull(model::resolve)

/** The selected items, as the tree publishes them into its focus data. */
fun <T> onTreeSelectionChange(context: FocusDataContext, model: TreeModel<T>): List<TreeItem<T>> =
  model.state.value.selection.mapNotNull(model::resolve)

/**
 * Draws the visible rows of [model], each indented by [indent] of its depth. Opening a row runs its item's expand;
 * a click or a right press moves the cursor there, a double click confirms the row ([onConfirm]); every change of the
 * selection goes to [onSelectionChange]. The rows are drawn again on every change of the store, as their items follow the nodes.
 */
@Composable
fun <T> NoriaContext.tree(
  model: TreeModel<T>,
  handlerScope: HandlerScope,
  indent: (ClosureContext, Int) -> Dp,
  onSelectionChange: (HandlerScope, List<TreeItem<T>>) -> Unit,
  onConfirm: (HandlerScope, List<TreeItem<T>>) -> Propagate,
) {
  val state = model.state.value
  storeVersion()
  LaunchedEffect(model) { model.root.expand(this@tree, handlerScope.actionContext) }
  LaunchedEffect(state.selection) { onSelectionChange(handlerScope, state.selection.mapNotNull(model::resolve)) }
  Column {
    for (row in model.visibleRows()) key(row.path) {
      val expanded = !row.item.isLeaf && row.path in state.expansions
      if (expanded) LaunchedEffect(Unit) { row.item.expand(this@tree, handlerScope.actionContext) }
      val tap = Modifier.pointerInput(row.path) {
        detectTapGestures(onTap = { model.select(row.path) }, onDoubleTap = { onConfirm(handlerScope, listOf(row.item)) })
      }.pointerInput(row.path) { awaitPointerEventScope { while (true) if (awaitPointerEvent().buttons.isSecondaryPressed) model.select(row.path) } }
      Row(tap.padding(start = indent(this@tree, row.depth))) {
        UiText(if (row.item.isLeaf) "" else if (expanded) "▾" else "▸", Theme[ThemeKeys.textDimmed], Modifier.width(12.dp))
        row.item.render(this@tree, row.path, TreeItemOpts(row.path == state.cursor || row.path in state.selection, expanded, row.depth))
      }
    }
  }
}
