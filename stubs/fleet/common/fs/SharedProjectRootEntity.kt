// Stand-in for the host's project roots (fleet.common.fs).
package fleet.common.fs

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.api.ProjectRootId

/** A project root that a backend serves; its [tag] tells which kind of backend. */
interface SharedProjectRootEntity : LegacyEntity {
  var id: ProjectRootId
  var tag: ProjectRootTag
  var fileAddress: FileAddress
  var isActive: Boolean

  companion object : EntityType<SharedProjectRootEntity>(SharedProjectRootEntity::class) {
    val idAttr = attribute(SharedProjectRootEntity::id)
    val fileAddressAttr = attribute(SharedProjectRootEntity::fileAddress)
  }
}

data class ProjectRootTag(val label: String)

fun SharedProjectRootEntity.isActive(): Boolean = isActive
