// Stand-in for the host's UI framework core (noria): thin Compose code.
package noria

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import fleet.kernel.Kernel

/** Reads state cells. */
interface ReadScope {
  fun <T> read(cell: StateCell<T>): T = cell.value
}

/** The context closures of components get. */
interface ClosureContext : ReadScope

/** The receiver of composable UI code: `with(NoriaContext) { ... }` where none is at hand. */
interface NoriaContext : ClosureContext {
  @Composable
  fun <T> getCurrent(local: CompositionLocal<T>): T = local.current

  companion object : NoriaContext
}

/** Marks composable code that runs outside the host's focus scopes. */
@Target(AnnotationTarget.FUNCTION)
annotation class OptOutFromScopes

/** A piece of UI state: Compose state that components read and write. */
interface StateCell<T> : MutableState<T> {
  fun update(f: (T) -> T) {
    value = f(value)
  }
}

fun <T> stateCell(initial: T): StateCell<T> = object : StateCell<T>, MutableState<T> by mutableStateOf(initial) {}

/** A cell that shows [cell] through [get] and writes back through [set]. */
fun <T, R> NoriaContext.lens(cell: StateCell<T>, get: (ClosureContext, T) -> R, set: (T, R) -> T): StateCell<R> =
  object : StateCell<R> {
    override var value: R
      get() = get(this@lens, cell.value)
      set(v) {
        cell.value = set(cell.value, v)
      }

    override fun component1(): R = value
    override fun component2(): (R) -> Unit = { value = it }
  }

/** The store's version as Compose state: reading it recomposes the reader on every change of the store. */
@Composable
fun storeVersion(): Long = Kernel.current.db.version.collectAsState().value

/** The value of [f], evaluated again whenever the store changes. */
@Composable
fun <T> memo(f: @Composable NoriaContext.() -> T): T {
  storeVersion()
  return NoriaContext.f()
}

/** Composable [f], composed again whenever the store changes. */
@Composable
fun _lambda(f: @Composable NoriaContext.() -> Unit) {
  storeVersion()
  NoriaContext.f()
}
