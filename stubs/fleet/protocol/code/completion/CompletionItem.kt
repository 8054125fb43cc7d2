// Stand-in for the host's completion protocol (fleet.protocol.code.completion).
package fleet.protocol.code.completion

import fleet.protocol.code.daemon.DaemonApi

/**
 * A completion proposal shown as [name]. Choosing it replaces the [length] characters before the caret (the
 * typed [finalInsertion]) with [insertText]; the caret goes to its caret marker, else to its end, or to
 * [caretShift] characters from where the insertion starts, then [selectionLength] characters get selected and
 * [actions] run. Lower [priority] comes first, then a higher [matchingScore].
 */
data class CompletionItem(
  val name: String,
  val insertText: String,
  val length: Int,
  val priority: Int = 0,
  val matchingScore: Int = 0,
  val description: String = "",
  val explanation: String? = null,
  val icon: String? = null,
  val finalInsertion: String = "",
  val caretShift: Long? = null,
  val selectionLength: Long = 0,
  val actions: List<DaemonApi.QuickFixResponseAction> = emptyList(),
)
