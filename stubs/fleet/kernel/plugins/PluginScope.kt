// Stand-in for the host's plug-in scopes (fleet.kernel.plugins).
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.Kernel
import fleet.kernel.change
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/** The coroutine scope of a loaded plug-in: its sagas, changes and workers run in it. */
class PluginScope(val key: Any, scope: CoroutineScope) : CoroutineScope by scope {
  fun saga(vararg entities: Entity, name: String? = null, body: suspend CoroutineScope.() -> Unit): Job =
    fleet.kernel.saga(this, *entities, name = name, body = body)

  fun changeAsync(f: ChangeScope.() -> Unit): Job = launch { change(f) }
}

/**
 * What a plug-in's load may do: it runs inside a change, so contributions are entities made with `new`
 * (the host lists them with `byEntityType`), and [worker] starts the plug-in's long-running work.
 */
class ContributionScope(val contributorScope: PluginScope) : ChangeScope

fun ContributionScope.worker(name: String? = null, body: suspend CoroutineScope.() -> Unit): Job =
  contributorScope.launch(CoroutineName(name ?: "worker")) { body() }

/** The scope of the loaded plug-in whose key (its start's companion or object) is [pluginKey]. */
fun findPluginScope(pluginKey: Any): PluginScope =
  Kernel.current.plugins[pluginKey] ?: throw IllegalStateException("plug-in $pluginKey is not loaded")

/** Loads a plug-in: makes its scope, findable by [pluginKey], and runs [load] in one change. */
suspend fun startPlugin(pluginKey: Any, load: ContributionScope.() -> Unit): PluginScope {
  val kernel = Kernel.current
  val scope = PluginScope(pluginKey, kernel.scope + SupervisorJob(kernel.scope.coroutineContext[Job]))
  kernel.plugins[pluginKey] = scope
  change { ContributionScope(scope).load() }
  return scope
}
