// Stand-in for the host's actions (noria.model).
package noria.model

import fleet.kernel.Kernel
import kotlinx.coroutines.CoroutineScope

data class ActionId(val id: String) {
  override fun toString(): String = id
}

/** A key of the theme: an icon name, a colour, with the value used when the theme has none. */
data class ThemeKey<T>(val id: String, val default: T)

data class ActionPresentation(val name: String, val icon: ThemeKey<String>? = null)

/** Whether other actions of the same id or trigger may run after this one. */
enum class Propagate { STOP, CONTINUE }

object CommonTrigger {
  val NewFile = ActionId("new-file")
  val NewFolder = ActionId("new-folder")
}

/**
 * An action: performing [identifier] or one of its [triggers] runs [perform] when the context holds every
 * key of [requires] and [condition] (if any) gives a presentation.
 */
class Action(
  id: ActionId,
  val requires: Set<FocusDataKey<*>> = emptySet(),
  presentation: ActionPresentation,
  val triggers: Set<ActionId> = emptySet(),
  val condition: ((ActionContext, ActionPresentation) -> ActionPresentation?)? = null,
  val perform: CoroutineScope.(ActionContext) -> Propagate,
) {
  val identifier: ActionId = id
  val defaultPresentation: ActionPresentation = presentation

  constructor(
    id: ActionId,
    title: String,
    perform: CoroutineScope.(ActionContext) -> Propagate,
    presentation: ((ActionContext, ActionPresentation) -> ActionPresentation?)? = null,
  ) : this(id, emptySet(), ActionPresentation(title), emptySet(), presentation, perform)

  constructor(
    trigger: ActionId,
    presentation: ActionPresentation,
    condition: (ActionContext, ActionPresentation) -> ActionPresentation?,
    perform: CoroutineScope.(ActionContext) -> Propagate,
  ) : this(trigger, emptySet(), presentation, emptySet(), condition, perform)

  /** The presentation in [context], or null when the action is not offered there. */
  fun presentation(context: ActionContext): ActionPresentation? =
    when {
      !requires.all { it.isIn(context) } -> null
      condition == null -> defaultPresentation
      else -> condition.invoke(context, defaultPresentation)
    }

  override fun toString(): String = "Action($identifier)"
}

/** Runs [action] in this context at once (on the kernel thread). */
fun ActionContext.performAction(action: Action): Propagate = action.perform(Kernel.current.scope, this)

/** A key an action built with [buildAction] requires; its value is read in the callback. */
class RequiredData<T>(val key: FocusDataKey<T>)

/** What the callback of a built action runs in. */
class PerformScope(val coroutineScope: CoroutineScope, val actionContext: ActionContext) {
  internal var propagate = Propagate.STOP

  /** Lets the next action of the same id run too. */
  fun propagate() {
    propagate = Propagate.CONTINUE
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getValue(key: RequiredData<T>): T = actionContext[key.key] as T

  val <T> RequiredData<T>.value: T
    @JvmName("valueOf") get() = getValue(this)
}

class Presenter internal constructor(internal val callback: PerformScope.(PerformScope) -> Unit)

class ActionBuilder internal constructor() {
  internal val requires = mutableSetOf<FocusDataKey<*>>()
  internal var icon: ThemeKey<String>? = null

  fun setDefaultIcon(icon: ThemeKey<String>) {
    this.icon = icon
  }

  fun <T> required(key: FocusDataKey<T>): RequiredData<T> = RequiredData(key).also { requires += key }

  fun callback(f: PerformScope.(PerformScope) -> Unit): Presenter = Presenter(f)
}

fun buildAction(id: ActionId, title: String, builder: ActionBuilder.() -> Presenter): Action {
  val actionBuilder = ActionBuilder()
  val presenter = actionBuilder.builder()
  return Action(id, actionBuilder.requires.toSet(), ActionPresentation(title, actionBuilder.icon)) { context ->
    val scope = PerformScope(this, context)
    presenter.callback(scope, scope)
    scope.propagate
  }
}
