// Stand-in for the host's utilities (fleet.util).
package fleet.util

import java.util.concurrent.atomic.AtomicReference

class AtomicRef<T>(initial: T) {
  private val ref = AtomicReference(initial)

  fun get(): T = ref.get()

  fun getAndUpdate(f: (T) -> T): T = ref.getAndUpdate(f)
}

fun AtomicRef<Int>.getAndIncrement(): Int = getAndUpdate { it + 1 }
