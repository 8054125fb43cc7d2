// Stand-in for the host's entity store (com.jetbrains.rhizomedb).
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.lookupImpl
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

fun <E : Any> byEntityType(kClass: KClass<E>): Set<E> = Db.current.all(kClass)

inline fun <reified E : Any> byEntityType(): Set<E> = byEntityType(E::class)

inline fun <reified E : Any, V> lookup(property: KProperty1<E, V>, value: V): Set<E> =
  lookupImpl(Db.current, property, value, E::class)

inline fun <reified E : Any, V> lookupOne(property: KProperty1<E, V>, value: V): E? = lookup(property, value).firstOrNull()

fun <E : Entity, V> Attribute<E, V>.entities(value: V): Set<E> = lookupImpl(Db.current, property, value, entityClass)

fun <E : Entity, V> entity(attribute: Attribute<E, V>, value: V): E? = attribute.entities(value).firstOrNull()

fun Entity.exists(): Boolean = Db.current.contains(this)

fun <E : Entity> E.takeIfExists(): E? = takeIf { it.exists() }
