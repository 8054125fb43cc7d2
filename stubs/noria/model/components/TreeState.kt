// Stand-in for the host's tree data (noria.model.components).
package noria.model.components

import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf

/** A row of a tree: its item's [key] under the row [parentPath] (null for the root). */
data class TreePath(val key: Any?, val parentPath: TreePath?)

/** What a tree shows: the rows [expansions] opened, the [cursor] row and the [selection]. */
data class TreeState(
  val expansions: PersistentSet<TreePath> = persistentHashSetOf(),
  val cursor: TreePath? = null,
  val selection: PersistentSet<TreePath> = persistentHashSetOf(),
)
