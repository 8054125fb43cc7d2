// Stand-in for the host's attach-to-process panel (fleet.frontend.debug): the debuggers' handlers and extra panel items.
package fleet.frontend.debug

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.debug.ProcessAttachInfo
import noria.model.ActionContext

/** Attaches a debugger to the process the user chose; the result's text tells what happened. */
interface AttachToProcessHandler {
  fun attach(actionContext: ActionContext, info: ProcessAttachInfo): Result<String>
}

/** An item of the attach panel besides the processes. */
sealed class AttachToProcessGotoItem {
  /** Offered while [precondition] holds; asks for a host and a port and runs [handler] with them. */
  class Action(val title: String, val precondition: () -> Boolean, val handler: ActionContext.(host: String, port: Int) -> Unit) : AttachToProcessGotoItem()
}

interface AttachToProcessHandlerEntity : LegacyEntity {
  var debuggerId: String
  var handler: AttachToProcessHandler
}

interface AttachToProcessActionEntity : LegacyEntity {
  var item: () -> AttachToProcessGotoItem
}

fun ContributionScope.attachToProcessHandler(debuggerId: String, handler: AttachToProcessHandler) {
  new(AttachToProcessHandlerEntity::class) {
    this.debuggerId = debuggerId
    this.handler = handler
  }
}

fun ContributionScope.attachToProcessAction(item: () -> AttachToProcessGotoItem) {
  new(AttachToProcessActionEntity::class) { this.item = item }
}
