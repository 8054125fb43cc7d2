// Stand-in for the host's entity store: what generated entity classes call (com.jetbrains.rhizomedb.impl).
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** Generated per entity interface: declares its attributes and returns the factory of its class. */
interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

class SchemaBuilder(internal val db: Db) {
  internal val superclasses = mutableListOf<KClass<*>>()
}

data class RTSchemaConstructor(
  val indexed: Boolean,
  val optional: Boolean,
  val history: Boolean,
  val stream: Boolean,
  val unique: Boolean,
  val semantic: Boolean,
  val untracked: Boolean,
  val lowCardinality: Boolean,
)

/** The base of generated entity classes: their values live in the store under [eid]. */
abstract class BaseEntity(val eid: Int, val entityType: KClass<*>, val initialized: Boolean) : Entity {
  override fun toString(): String = "${entityType.simpleName}#$eid"
}

fun RTsuperclass(builder: SchemaBuilder, superclass: KClass<*>) {
  builder.superclasses += superclass
}

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.db.attributeOf[property]

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attribute: Int, property: KProperty<*>) {
  builder.db.attributeOf[property] = attribute
}

fun RTdeclareAttribute_fnNvajE(builder: SchemaBuilder, property: KProperty<*>, name: String, schema: RTSchemaConstructor) {
  val ids = builder.db.attributeIds
  builder.db.attributeOf[property] = ids.getOrPut(name) { ids.size + 1 }
}

@Suppress("UNCHECKED_CAST")
fun <T> RTget(entity: Entity, attribute: Long): T = Db.current.read((entity as BaseEntity).eid, attribute.toInt()) as T

fun RTset(entity: Entity, attribute: Long, value: Any?) = Db.current.write((entity as BaseEntity).eid, attribute.toInt(), value)

/** The entities of [kClass] whose [property] equals [value], in the order they were made. */
fun <E : Any> lookupImpl(db: Db, property: KProperty1<E, *>, value: Any?, kClass: KClass<E>): Set<E> =
  db.all(kClass).filterTo(LinkedHashSet()) { property.get(it) == value }
