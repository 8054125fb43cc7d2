// Stand-in for the host's code action protocol (fleet.protocol.code.daemon): running a code action's steps.
package fleet.protocol.code.daemon

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.SourceRange
import fleet.common.document.DocumentEntity
import fleet.common.document.uid

/** What the steps leave for the editor: where the caret goes (and what it selects), the hints, whether completion opens. */
data class DaemonActionsOutcome(val caret: SourceRange?, val hints: List<DaemonApi.EditorHint>, val invokeCompletion: Boolean)

/**
 * Runs [actions] in order: a diff changes its documents (failing when one no longer holds the text the change was made
 * for), navigating and caret selections move the caret, the rest is told in the outcome.
 */
fun ChangeScope.runDaemonActions(actions: List<DaemonApi.QuickFixResponseAction>): DaemonActionsOutcome {
  var caret: SourceRange? = null
  val hints = mutableListOf<DaemonApi.EditorHint>()
  for (action in actions) when (action) {
    is DaemonApi.ApplyDiffAction -> action.diff.documents.forEach { (uid, operations) ->
      val document = byEntityType(DocumentEntity::class).single { it.uid == uid }
      operations.forEach {
        check(document.text == it.base) { "the document changed since the action was made" }
        document.text = it.operation.applyTo(document.text)
      }
    }
    is DaemonApi.NavigateAction -> caret = action.range
    is DaemonApi.SetCaretSelection -> caret = action.range
    is DaemonApi.EditorHint -> hints += action
    DaemonApi.InvokeCompletion -> {}
  }
  return DaemonActionsOutcome(caret, hints, DaemonApi.InvokeCompletion in actions)
}
