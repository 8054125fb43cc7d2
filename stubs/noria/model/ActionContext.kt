// Stand-in for the host's action data context (noria.model).
package noria.model

import noria.ui.core.Initiator

/** The data an action runs with: for each key its values, the most specific (focused) first. */
class ActionContext(val attrsMap: Map<FocusDataKey<*>, fleet.util.bifurcan.List<Data<Any>>> = emptyMap()) {
  data class Data<out T>(val value: T, val weight: Int = 0)

  operator fun <T> get(key: FocusDataKey<T>): T? = key.get(attrsMap)

  /** This context with [value] as the first value of [key]. */
  @Suppress("UNCHECKED_CAST")
  fun <T> put(key: FocusDataKey<T>, value: T): ActionContext =
    ActionContext(attrsMap + (key to listOf(Data(value) as Data<Any>) + attrsMap[key].orEmpty()))
}

/** A key of the action context. */
abstract class FocusDataKey<T> {
  @Suppress("UNCHECKED_CAST")
  open fun getAllWeighted(map: Map<FocusDataKey<*>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): List<ActionContext.Data<T>> =
    map[this].orEmpty() as List<ActionContext.Data<T>>

  fun get(map: Map<FocusDataKey<*>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): T? = getAllWeighted(map).firstOrNull()?.value

  /** Whether the context holds a value for this key: a null value is none. */
  fun isIn(context: ActionContext): Boolean = get(context.attrsMap) != null
}

/** A key with a name, holding the values put under it. */
open class UniqueDataKey<T>(val name: String) : FocusDataKey<T>() {
  override fun toString(): String = name
}

/** A key whose values are computed from the other keys of the context. */
abstract class DerivedDataKey<T> : FocusDataKey<T>() {
  abstract override fun getAllWeighted(map: Map<FocusDataKey<*>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): List<ActionContext.Data<T>>
}

object CommonDataKeys {
  /** What started the action: the mouse or the keyboard. */
  val initiator = UniqueDataKey<Initiator>("initiator")
}
