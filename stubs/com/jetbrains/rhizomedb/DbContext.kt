// Stand-in for the host's entity store (com.jetbrains.rhizomedb).
package com.jetbrains.rhizomedb

/** The store that reads on this thread see: the host has one store, read from its kernel thread. */
class DbContext<out Q>(val impl: Q) {
  companion object {
    val threadBound: DbContext<Db> get() = DbContext(Db.current)
  }
}
