// Stand-in for the host's kernel queries (fleet.kernel.rete).
package fleet.kernel.rete

import fleet.kernel.queryAsFlow
import kotlinx.coroutines.flow.filter

/** A query over the store: its matches are the values of [f] other than null and false. */
class Query<T>(internal val f: () -> T)

fun <T> query(f: () -> T): Query<T> = Query(f)

/** Runs [body] for each new match of the query, as the store changes. */
suspend fun <T> Query<T>.collect(body: suspend (T) -> Unit) {
  queryAsFlow(f).filter { it != null && it != false }.collect { body(it) }
}
