// Stand-in for the host's focus data (fleet.compose.foundation).
package fleet.compose.foundation

import noria.model.ActionContext
import noria.model.FocusDataKey

/** What a focused component publishes for actions: each `put` is seen by the actions performed there. */
class FocusDataContext(var context: ActionContext) {
  fun <T> put(key: FocusDataKey<T>, value: T) {
    context = context.put(key, value)
  }
}
