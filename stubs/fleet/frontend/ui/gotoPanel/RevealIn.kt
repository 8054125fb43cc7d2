// Stand-in for the host's "Open In" actions (fleet.frontend.ui.gotoPanel).
package fleet.frontend.ui.gotoPanel

import fleet.frontend.actions.ActionEntity
import fleet.frontend.actions.availableActions
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation

/** The trigger of the actions that reveal the context's file in another place (a tree, the file manager). */
val revealInTrigger = ActionId("reveal-in")

/** The reveal-in actions offered in [context], with their registrations and presentations. */
fun collectRevealInActions(context: ActionContext): List<Triple<Action, ActionEntity, ActionPresentation>> =
  context.availableActions(revealInTrigger).map { Triple(it.action, it, it.action.presentation(context)!!) }
