// Stand-in for the host's menus (fleet.compose.theme.components): what a menu lists.
package fleet.compose.theme.components

import fleet.frontend.actions.performAction
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation

/** An entry of a menu: an action to perform, or a named group of entries. */
sealed class MenuItem {
  abstract val name: String

  class ActionItem(val action: Action, val context: ActionContext, val presentation: ActionPresentation) : MenuItem() {
    override val name: String get() = presentation.name

    /** Performs the entry's action in the context the menu was opened in. */
    fun perform() = context.performAction(action.identifier)
  }

  class Group(override val name: String, vararg val items: MenuItem) : MenuItem()
}

fun ActionMenuItem(action: Action, context: ActionContext, presentation: ActionPresentation): MenuItem = MenuItem.ActionItem(action, context, presentation)
