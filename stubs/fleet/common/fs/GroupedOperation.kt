// Stand-in for the host's grouped file operations (fleet.common.fs): what one user action changes, undone as one.
package fleet.common.fs

import fleet.api.workspace.document.UndoApi
import fleet.api.workspace.document.UndoStep
import fleet.frontend.user.FleetUser

/** Collects the undoable steps of one grouped operation. */
class UndoSessionContext {
  internal val steps = mutableListOf<UndoStep>()

  fun addStep(step: UndoStep) {
    steps += step
  }

  /** The changes so far belong to the group; the stand-in keeps no other state to flush. */
  fun commit() {}
}

/** Runs [body]; the steps it adds go to [undoApi] as one group named by [groupKey]. */
suspend fun <T> doGroupedOperation(undoApi: UndoApi, fleetUser: FleetUser, groupKey: Map<String, String>, body: suspend UndoSessionContext.() -> T): T {
  val session = UndoSessionContext()
  return session.body().also { if (session.steps.isNotEmpty()) undoApi.record(groupKey + ("user" to fleetUser.name), session.steps) }
}

@JvmName("doGroupedOperationOn")
suspend fun <T> UndoApi.doGroupedOperation(fleetUser: FleetUser, groupKey: Map<String, String>, body: suspend UndoSessionContext.() -> T): T =
  doGroupedOperation(this, fleetUser, groupKey, body)
