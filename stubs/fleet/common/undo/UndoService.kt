// Stand-in for the host's undo service (fleet.common.undo): the window's undo and redo stacks.
package fleet.common.undo

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.workspace.document.UndoApi
import fleet.api.workspace.document.UndoStep
import fleet.kernel.Kernel

class UndoService : UndoApi {
  private class Group(val attributes: Map<String, String>, val steps: List<UndoStep>)

  private val done = ArrayDeque<Group>()
  private val undone = ArrayDeque<Group>()

  override fun record(attributes: Map<String, String>, steps: List<UndoStep>) {
    done.addLast(Group(attributes, steps))
    undone.clear()
  }

  /** Reverts the last group, its steps last first; false when there is none. */
  suspend fun undo(): Boolean {
    val group = done.removeLastOrNull() ?: return false
    group.steps.asReversed().forEach { it.undo() }
    undone.addLast(group)
    return true
  }

  /** Makes the last undone group again; false when there is none. */
  suspend fun redo(): Boolean {
    val group = undone.removeLastOrNull() ?: return false
    group.steps.forEach { it.redo() }
    done.addLast(group)
    return true
  }

  companion object {
    /** The store's undo service; the first call (on the kernel thread) makes it. */
    fun service(): UndoService? =
      byEntityType(UndoApi::class).filterIsInstance<UndoService>().firstOrNull() ?: Kernel.current.changeNow { add(UndoService()) }
  }
}
