// Stand-in for the host's window layout (fleet.frontend.layout): the views shown, last shown last.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.frontend.navigation.ViewEntity
import fleet.navigation.common.api.ViewTypeId

fun lastShownView(typeId: ViewTypeId<*>): ViewEntity? = byEntityType(ViewEntity::class).filter { it.typeId == typeId }.maxByOrNull { it.shownAt }

/** Shows [userEntity] in its view of [typeId], made at the first time. */
fun ChangeScope.showView(typeId: ViewTypeId<*>, userEntity: Entity): ViewEntity {
  val views = byEntityType(ViewEntity::class)
  val view = views.firstOrNull { it.userEntity == userEntity } ?: new(ViewEntity::class) {
    this.typeId = typeId
    this.userEntity = userEntity
  }
  return view.apply { shownAt = views.maxOfOrNull { it.shownAt + 1 } ?: 0 }
}
