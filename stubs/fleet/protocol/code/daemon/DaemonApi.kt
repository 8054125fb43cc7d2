// Stand-in for the host's code action protocol (fleet.protocol.code.daemon).
package fleet.protocol.code.daemon

import fleet.api.SourceRange
import fleet.api.codeinsight.GlobalDiff

object DaemonApi {
  /** A step of a code action; the editor runs the steps in order. */
  sealed interface QuickFixResponseAction

  /** Changes the documents as [diff] says. */
  data class ApplyDiffAction(val diff: GlobalDiff) : QuickFixResponseAction

  /** Opens the range's file and scrolls to it. */
  data class NavigateAction(val range: SourceRange) : QuickFixResponseAction

  data class SetCaretSelection(val range: SourceRange) : QuickFixResponseAction

  data object InvokeCompletion : QuickFixResponseAction

  /** Shows [text] by the caret, as an error when [isError]. */
  data class EditorHint(val text: String, val isError: Boolean) : QuickFixResponseAction
}
