// Stand-in for the host's remote calls (fleet.rpc.client).
package fleet.rpc.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs [body], which calls services; the host would repeat it after a lost connection, here there is none. */
suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T = coroutineScope { body() }
