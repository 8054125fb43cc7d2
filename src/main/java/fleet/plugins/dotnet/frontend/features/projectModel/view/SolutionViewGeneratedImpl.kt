/*
 * Backs the SolutionView entity's two nullable properties with database attributes. Each getter
 * reads, and each setter writes, through RTget and RTset. The attribute id used comes from the
 * schema object passed in at construction. SolutionViewGeneratedSchema.create builds these
 * instances and passes itself as that schema.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem

public class SolutionViewGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  entitySchema: SolutionViewGeneratedSchema
) : BaseEntity(eid, SolutionView::class, initialized), SolutionView {

  /**
   * Keeps the schema so that every accessor below can look up the attribute id of its own
   * property.
   */
  val entitySchema: SolutionViewGeneratedSchema = entitySchema

  override var renamingItem: SolutionViewTreeItem?
    get() = RTget(this, entitySchema.renamingItemAttr)
    set(item) {
      // The write goes to the database through the attribute rather than to a field, so the entity
      // holds no local copy of the value.
      RTset(this, entitySchema.renamingItemAttr, item)
    }

  override var targetToSelect: ProjectModelNodeEntity?
    get() = RTget(this, entitySchema.targetToSelectAttr)
    set(entity) {
      RTset(this, entitySchema.targetToSelectAttr, entity)
    }

}
