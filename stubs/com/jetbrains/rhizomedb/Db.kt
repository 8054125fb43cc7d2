// Stand-in for the host's entity store (com.jetbrains.rhizomedb).
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.EntityFactory
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.IdentityHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The in-memory entity store. Entities are made and removed in a [ChangeScope]:
 * - `new(Interface::class) { init }` makes an instance of an entity interface: the generated class when a
 *   registrar for it was registered (`register(registrar)`), else a [Proxy] over a map of attribute values
 *   whose default members run as written;
 * - `add(service)` puts a plain object in, an entity of every entity interface it implements (the backend
 *   stand-in adds its service implementations this way), until `delete(service)` takes it out again.
 * Reads: [byEntityType], [lookup], [lookupOne], [entity], [entities], [exists], [takeIfExists] and
 * `impl.lookupImpl` see only entities that are in the store. Every change raises [version], which wakes
 * the kernel's waiters and queries.
 */
class Db {
  private val records = LinkedHashMap<Int, Record>()
  private val recordOf = IdentityHashMap<Any, Record>()
  private val made = HashMap<Int, Record>()
  private var nextEid = 1
  internal val factories = HashMap<KClass<*>, EntityFactory>()
  internal val attributeIds = LinkedHashMap<String, Int>()
  internal val attributeOf = HashMap<Any, Int>()
  private val changes = MutableStateFlow(0L)

  /** Raised by every change of the store. */
  val version: StateFlow<Long> get() = changes

  internal class Record(val eid: Int) {
    lateinit var entity: Entity
    val values = HashMap<String, Any?>()
  }

  fun changed() = changes.update { it + 1 }

  @Synchronized
  fun <E : Any> all(kClass: KClass<E>): Set<E> =
    records.values.mapNotNullTo(LinkedHashSet()) { kClass.javaObjectType.takeIf { c -> c.isInstance(it.entity) }?.cast(it.entity) }

  @Synchronized
  fun contains(entity: Any): Boolean = recordOf.containsKey(entity)

  @Synchronized
  internal fun <E : Any> create(kClass: KClass<E>, init: E.() -> Unit): E {
    val record = Record(nextEid++)
    record.entity = factories[kClass]?.create(record.eid, false)
                    ?: Proxy.newProxyInstance(kClass.java.classLoader, arrayOf(kClass.java), Handler(kClass, record)) as Entity
    put(record)
    return kClass.java.cast(record.entity).apply(init).also { changed() }
  }

  @Synchronized
  internal fun <E : Entity> add(entity: E): E {
    if (!recordOf.containsKey(entity)) put(Record(nextEid++).also { it.entity = entity })
    changed()
    return entity
  }

  private fun put(record: Record) {
    records[record.eid] = record
    recordOf[record.entity] = record
    made[record.eid] = record
  }

  @Synchronized
  internal fun delete(entity: Entity) {
    val record = recordOf.remove(entity) ?: return
    records.remove(record.eid)
    changed()
  }

  /** A value of a generated entity, by attribute id; it stays readable after the entity is deleted. */
  @Synchronized
  internal fun read(eid: Int, attribute: Int): Any? = made[eid]?.values?.get(attributeName(attribute))

  @Synchronized
  internal fun write(eid: Int, attribute: Int, value: Any?) {
    made[eid]?.values?.put(attributeName(attribute), value)
    changed()
  }

  private fun attributeName(id: Int) = attributeIds.entries.first { it.value == id }.key

  private inner class Handler(private val type: KClass<*>, private val record: Record) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
      val name = method.name
      return when {
        method.declaringClass == Any::class.java -> when (name) {
          "equals" -> proxy === args!![0]
          "hashCode" -> record.eid
          else -> "${type.simpleName}#${record.eid}"
        }
        method.isDefault -> InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
        args.isNullOrEmpty() -> synchronized(this@Db) { record.values[propertyName(name)] } ?: defaultOf(method.returnType)
        else -> {
          synchronized(this@Db) { record.values[propertyName(name)] = args[0] }
          changed()
          null
        }
      }
    }

    // getX, isX and setX all name the property "x".
    private fun propertyName(accessor: String) = accessor.removePrefix(if (accessor.startsWith("is")) "is" else accessor.take(3))
      .replaceFirstChar { it.lowercase() }

    private fun defaultOf(type: Class<*>): Any? = when (type) {
      java.lang.Boolean.TYPE -> false
      Integer.TYPE -> 0
      java.lang.Long.TYPE -> 0L
      else -> null
    }
  }

  companion object {
    /** The store of the running host; a new kernel replaces it. */
    @Volatile
    var current: Db = Db()
  }
}
