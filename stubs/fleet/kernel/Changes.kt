// Stand-in for the host's kernel: changes, sagas and reads that follow the store (fleet.kernel).
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import java.util.IdentityHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Runs [f] on the kernel thread as one change; waiters and queries see it once it returns. */
suspend fun <T> change(f: ChangeScope.() -> T): T = withContext(Kernel.current.dispatcher) { Kernel.current.changeNow(f) }

/** A change scope whose entities the host shares with the workspace; here the same store. */
interface SharedChangeScope : ChangeScope

fun <T> ChangeScope.shared(f: SharedChangeScope.() -> T): T = object : SharedChangeScope {}.f()

/** The values of [f], read again after every change, each new one once. */
fun <T> queryAsFlow(f: () -> T): Flow<T> =
  Kernel.current.db.version.map { f() }.distinctUntilChanged().flowOn(Kernel.current.dispatcher)

suspend fun waitFor(condition: () -> Boolean) {
  queryAsFlow(condition).first { it }
}

suspend fun <T : Any> waitForNotNull(f: () -> T?): T = queryAsFlow(f).filterNotNull().first()

suspend fun <T : Any> waitForNotNullWithTimeoutOrNull(timeoutMillis: Long, f: () -> T?): T? =
  withTimeoutOrNull(timeoutMillis) { waitForNotNull(f) }

/** Runs [body], cancelled as soon as one of [entities] is deleted (at once when one is gone already). */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val work = async { body() }
  val watch = launch { waitFor { entities.any { !it.exists() } }; work.cancel() }
  try {
    work.await()
  }
  finally {
    watch.cancel()
  }
}

/** Launches [body] in [scope], bound to [entities]: it is cancelled when one of them is deleted. */
fun saga(scope: CoroutineScope, vararg entities: Entity, name: String? = null, body: suspend CoroutineScope.() -> Unit): Job =
  scope.launch(CoroutineName(name ?: "saga")) { withEntities(*entities) { body() } }

/** Runs [body] for each entity of [kClass], those there now and those made later, each until it is deleted. */
suspend fun <E : Entity> launchOnEachEntity(kClass: KClass<E>, body: suspend CoroutineScope.(E) -> Unit): Unit = coroutineScope {
  val running = IdentityHashMap<E, Job>()
  Kernel.current.db.version.collect {
    val now = byEntityType(kClass)
    for (entity in now) running.getOrPut(entity) { launch { withEntities(entity) { body(entity) } } }
    running.keys.retainAll(now)
  }
}

suspend inline fun <reified E : Entity> launchOnEachEntity(noinline body: suspend CoroutineScope.(E) -> Unit): Unit =
  launchOnEachEntity(E::class, body)

suspend fun <E : Entity> EntityType<E>.launchOnEachEntity(body: suspend CoroutineScope.(E) -> Unit): Unit =
  launchOnEachEntity(entityClass, body)
