// Stand-in for the host's entity store (com.jetbrains.rhizomedb).
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * An entity of the store: an instance that [ChangeScope.new] made for an entity interface, or a plain
 * object that [ChangeScope.add] put in. It lives until [ChangeScope.delete].
 */
interface Entity

interface LegacyEntity : Entity

interface RetractableEntity : Entity

/** The companion of an entity interface: finds its entities and names its attributes. */
open class EntityType<E : Entity>(val entityClass: KClass<E>) {
  fun all(): Set<E> = byEntityType(entityClass)

  protected fun <V> attribute(property: KProperty1<E, V>): Attribute<E, V> = Attribute(entityClass, property)
}

/** An attribute handle: the entities of one type whose property has a value. */
class Attribute<E : Entity, V>(val entityClass: KClass<E>, val property: KProperty1<E, V>)
