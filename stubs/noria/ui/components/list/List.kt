// Stand-in for the host's list component (noria.ui.components.list): thin Compose code.
package noria.ui.components.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import fleet.compose.theme.components.ItemOpts
import noria.model.Propagate
import noria.ui.components.LocalInputFocus

data class ListViewOptions(val focusOnStartup: Boolean = false, val ctrlAClearsSelection: Boolean = false)

/** The semantics tag of a list row: the window prints and chooses rows by it. */
const val LIST_ITEM_TAG = "list-item"

/** The items of a list, which of them may be selected, and what choosing them does. */
class ListModel<T>(
  val items: List<T>,
  private val keyFn: (T) -> Any?,
  private val canSelect: (T) -> Boolean,
  val options: ListViewOptions,
  private val onElementChosen: (List<T>) -> Propagate,
  internal val cell: @Composable (T, ItemOpts) -> Unit,
  private val selectedKey: MutableState<Any?>,
) {
  /** The selected item: the one last selected, else (focused on startup) the first that may be. */
  val selected: T?
    get() = items.firstOrNull { keyFn(it) == selectedKey.value && canSelect(it) }
            ?: items.firstOrNull(canSelect).takeIf { options.focusOnStartup }

  /** Chooses the item at [index] (from 0); an item that may not be selected cannot be chosen. */
  fun choose(index: Int): Propagate {
    val item = items.getOrNull(index) ?: throw IllegalArgumentException("no item ${index + 1}")
    require(canSelect(item)) { "item ${index + 1} cannot be chosen" }
    selectedKey.value = keyFn(item)
    return onElementChosen(listOf(item))
  }

  fun chooseSelected(): Propagate = choose(items.indexOf(selected ?: throw IllegalStateException("nothing selected")))

  internal fun isSelected(item: T) = item == selected
  internal fun isEnabled(item: T) = canSelect(item)
}

@Composable
fun <T> listModel(
  items: List<T>,
  keyFn: (T) -> Any?,
  checkChangeSelectionPolicy: (T) -> Boolean = { true },
  listViewOptions: ListViewOptions = ListViewOptions(),
  onElementChosen: (List<T>) -> Propagate,
  listItemParametrized: @Composable (T, ItemOpts) -> Unit,
): ListModel<T> {
  val selectedKey = remember { mutableStateOf<Any?>(null) }
  return ListModel(items, keyFn, checkChangeSelectionPolicy, listViewOptions, onElementChosen, listItemParametrized, selectedKey)
}

/** Draws the rows of [model]; a [focusable] list takes the window's keyboard (choose, enter). */
@Composable
fun <T> InnerList(model: ListModel<T>, focusable: Boolean = false) {
  if (focusable) {
    val focus = LocalInputFocus.current
    val current = rememberUpdatedState(model)
    SideEffect { focus.list = model }
    DisposableEffect(focus) { onDispose { if (focus.list === current.value) focus.list = null } }
  }
  Column {
    for (item in model.items) {
      Box(Modifier.semantics(mergeDescendants = true) { testTag = LIST_ITEM_TAG }) {
        model.cell(item, ItemOpts(isSelected = model.isSelected(item), isEnabled = model.isEnabled(item)))
      }
    }
  }
}
