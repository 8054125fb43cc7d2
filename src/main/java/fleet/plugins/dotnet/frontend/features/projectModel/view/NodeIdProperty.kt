/*
 * Gives the id of a ProjectModelNodeEntity as a property reference, both as a plain Kotlin
 * reference and as a mutable reference object that reads and writes it.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal val nodeIdProperty = ProjectModelNodeEntity::id

internal object NodeIdProperty : MutablePropertyReference1Impl(ProjectModelNodeEntity::class.java, "id", "getId()Lfleet/api/SolutionViewItemKey;", 0) {
  /**
   * Each cast throws ClassCastException for any other receiver type.
   */
  override fun get(receiver: Any?): Any? = (receiver as ProjectModelNodeEntity).id
  override fun set(receiver: Any?, value: Any?) { (receiver as ProjectModelNodeEntity).id = value as SolutionViewItemKey }
}
