// Stand-in for the host's menu entries of actions (fleet.frontend.ui.components).
package fleet.frontend.ui.components

import fleet.compose.theme.components.ActionMenuItem
import fleet.compose.theme.components.MenuItem
import fleet.frontend.actions.availableActions
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId

/** The entry of the first registered action of [id] (or with [id] as a trigger) offered in [context]; none when none is. */
fun ActionMenuItem(id: ActionId, context: ActionContext): MenuItem? = context.availableActions(id).firstOrNull()?.action?.let { ActionMenuItem(it, context) }

/** The entry of [action] when it is offered in [context]. */
fun ActionMenuItem(action: Action, context: ActionContext): MenuItem? = action.presentation(context)?.let { ActionMenuItem(action, context, it) }
