/*
 * Wraps ProjectModelNodeEntity.parent in a single property-reference object whose get and set
 * forward to the node.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ParentNodeProperty : MutablePropertyReference1Impl(ProjectModelNodeEntity::class.java, "parent", "getParent()Lfleet/plugins/dotnet/common/entities/ProjectModelNodeEntity;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectModelNodeEntity).parent
  /**
   * A non-null value of another type fails the cast, while null clears the parent.
   */
  override fun set(receiver: Any?, value: Any?) { (receiver as ProjectModelNodeEntity).parent = value as ProjectModelNodeEntity? }
}
