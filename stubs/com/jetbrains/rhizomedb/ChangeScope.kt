// Stand-in for the host's entity store (com.jetbrains.rhizomedb).
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import kotlin.reflect.KClass

/** What a change may do to the store (see [Db]). */
interface ChangeScope {
  val defaultPart: Int get() = 0

  fun <E : Any> new(kClass: KClass<E>, init: E.() -> Unit = {}): E = Db.current.create(kClass, init)

  fun <E : Any> new(kClass: KClass<E>, part: Int, init: E.() -> Unit = {}): E = new(kClass, init)

  /** Puts a plain object in the store as an entity of each entity interface it implements. */
  fun <E : Entity> add(entity: E): E = Db.current.add(entity)

  fun delete(entity: Entity) = Db.current.delete(entity)

  /** From now on `new` of the registrar's entity interface builds its generated class. */
  fun register(registrar: SchemaRegistrar) {
    val builder = SchemaBuilder(Db.current)
    val factory = with(registrar) { builder.registerSchema() }
    Db.current.factories[builder.superclasses.last()] = factory
  }
}
