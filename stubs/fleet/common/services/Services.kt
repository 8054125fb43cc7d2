// Stand-in for the host's service registry (fleet.common.services).
package fleet.common.services

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import fleet.common.fs.SharedProjectRootEntity
import kotlin.reflect.KClass

/** Ties a service (an entity added with `add`) to the project root it serves. */
interface ServiceEntity : LegacyEntity {
  var service: Entity
  var root: SharedProjectRootEntity
}

/** Adds [service] to the store as the service of [root]; `delete(service)` withdraws it. */
fun <T : Entity> ChangeScope.provideService(root: SharedProjectRootEntity, service: T): T {
  add(service)
  new(ServiceEntity::class) {
    this.service = service
    this.root = root
  }
  return service
}

fun <T : Any> services(kClass: KClass<T>, root: SharedProjectRootEntity): List<T> =
  lookup(ServiceEntity::root, root).map { it.service }.filter { it.exists() }.filterIsInstance(kClass.java)

fun <T : Any> singleService(kClass: KClass<T>, root: SharedProjectRootEntity): T? = services(kClass, root).singleOrNull()
