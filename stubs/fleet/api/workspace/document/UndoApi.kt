// Stand-in for the host's undo API (fleet.api.workspace.document): groups of steps undone and redone together.
package fleet.api.workspace.document

import com.jetbrains.rhizomedb.Entity

/** One undoable change: what reverts it and what makes it again. */
class UndoStep(val undo: suspend () -> Unit, val redo: suspend () -> Unit)

interface UndoApi : Entity {
  /** Records the steps of one grouped operation, named by [attributes], as the last thing to undo. */
  fun record(attributes: Map<String, String>, steps: List<UndoStep>)
}
