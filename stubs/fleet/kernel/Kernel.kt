// Stand-in for the host's kernel: changes, sagas and reads that follow the store (fleet.kernel).
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import fleet.kernel.plugins.PluginScope
import java.util.concurrent.Delayed
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

/**
 * The host's kernel: one entity store ([db]) and one thread ([dispatcher]) on which every change, saga,
 * worker, waiter and query runs. Making a Kernel makes it (and its store) the current one.
 * A host program runs code on it with [run], waits with [awaitIdle] until nothing is queued or running,
 * and reads [errors] for what failed in a saga or worker.
 */
class Kernel : AutoCloseable {
  val db = Db()
  val errors: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())
  internal val plugins = HashMap<Any, PluginScope>()

  private val executor = object : ScheduledThreadPoolExecutor(1, { Thread(it, "kernel").apply { isDaemon = true } }) {
    @Volatile
    var running = 0

    override fun beforeExecute(t: Thread?, r: Runnable?) {
      running++
    }

    override fun afterExecute(r: Runnable?, t: Throwable?) {
      running--
    }
  }.apply { removeOnCancelPolicy = true }

  val dispatcher = executor.asCoroutineDispatcher()
  val scope = CoroutineScope(SupervisorJob() + dispatcher + CoroutineExceptionHandler { _, e -> errors += e })

  init {
    current = this
    Db.current = db
  }

  /** Runs [block] on the kernel thread and waits for its result; call it from another thread. */
  fun <T> run(block: suspend CoroutineScope.() -> T): T = runBlocking(dispatcher, block)

  /** Runs [f] as a change right now; it must be called on the kernel thread. */
  fun <T> changeNow(f: ChangeScope.() -> T): T = object : ChangeScope {}.f().also { db.changed() }

  /**
   * Waits until no task has been queued or running for [settleMillis], at most [timeoutMillis];
   * false on timeout. Timers that are not due yet (a delay, a timeout) do not count.
   */
  fun awaitIdle(settleMillis: Long = 200, timeoutMillis: Long = 10_000): Boolean {
    val start = System.nanoTime()
    var quietSince = start
    while (true) {
      val now = System.nanoTime()
      val busy = executor.running > 0 || executor.queue.any { (it as Delayed).getDelay(TimeUnit.NANOSECONDS) <= 0 }
      if (busy) quietSince = now
      else if (now - quietSince >= settleMillis * 1_000_000) return true
      if (now - start >= timeoutMillis * 1_000_000) return false
      Thread.sleep(5)
    }
  }

  override fun close() {
    scope.cancel()
    executor.shutdownNow()
  }

  companion object {
    @Volatile
    private var kernel: Kernel? = null

    /** The running kernel; the first use without one starts one. */
    var current: Kernel
      get() = kernel ?: synchronized(this) { kernel ?: Kernel() }
      private set(value) {
        kernel = value
      }
  }
}
