// Stand-in for the host's action registry (fleet.frontend.actions).
package fleet.frontend.actions

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Propagate
import noria.model.UniqueDataKey

object FleetDataKeys {
  /** The files the action works on (the selection). */
  val files = UniqueDataKey<List<ContextFile>>("files")
  val window = UniqueDataKey<WindowEntity>("window")
}

/** An action a plug-in contributed. */
interface ActionEntity : LegacyEntity {
  var action: Action
  var pluginScope: PluginScope
}

fun ContributionScope.actions(vararg actions: Action) {
  for (a in actions) new(ActionEntity::class) {
    action = a
    pluginScope = contributorScope
  }
}

/** An action that is not listed to the user (it is still performed by its id). */
fun InternalAction(action: Action): Action = action

/** The registered actions of [id] (or with [id] as a trigger) that are offered in this context. */
fun ActionContext.availableActions(id: ActionId): List<ActionEntity> =
  byEntityType(ActionEntity::class).filter { (it.action.identifier == id || id in it.action.triggers) && it.action.presentation(this) != null }

/**
 * Performs [id] here: runs the offered actions of that id, in the order they were registered, until one
 * stops the propagation. False when none is offered. Call it on the kernel thread.
 */
fun ActionContext.performAction(id: ActionId): Boolean {
  val offered = availableActions(id)
  for (entity in offered) if (entity.action.perform(entity.pluginScope, this) == Propagate.STOP) break
  return offered.isNotEmpty()
}
