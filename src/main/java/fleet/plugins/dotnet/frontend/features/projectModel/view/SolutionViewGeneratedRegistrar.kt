/*
 * Registers the SolutionView entity schema with the builder and returns the factory for its
 * instances. The steps run in order. First the supertypes are named. Next, attributes that already
 * exist are linked to the two properties. Then both attributes are declared under fully qualified
 * names. Last, the attributes are looked up again and their ids are passed to
 * SolutionViewGeneratedSchema.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute_fnNvajE
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object SolutionViewGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, SolutionView::class)
    // If an attribute for this property already exists, the property is attached to it. A null
    // result skips this step.
    RTfindAttribute(this, SolutionView::renamingItem)?.let { attribute ->
      RTaddPropertyToAttribute(this, attribute, SolutionView::renamingItem)
    }
    RTfindAttribute(this, SolutionView::targetToSelect)?.let { attribute ->
      RTaddPropertyToAttribute(this, attribute, SolutionView::targetToSelect)
    }
    // Optional means a SolutionView may exist with no value here, which matches the nullable
    // property type. The attribute is also not indexed, not unique and keeps no history.
    RTdeclareAttribute_fnNvajE(
      this,
      SolutionView::renamingItem,
      "fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView/renamingItem",
      RTSchemaConstructor(
        indexed = false,
        optional = true,
        history = false,
        stream = false,
        unique = false,
        semantic = false,
        untracked = false,
        lowCardinality = false,
      )
    )
    // targetToSelect is declared optional, as renamingItem above is.
    RTdeclareAttribute_fnNvajE(
      this,
      SolutionView::targetToSelect,
      "fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView/targetToSelect",
      RTSchemaConstructor(
        indexed = false,
        optional = true,
        history = false,
        stream = false,
        unique = false,
        semantic = false,
        untracked = false,
        lowCardinality = false,
      )
    )
    // The !! depends on the declarations above having made both attributes findable. The ids are
    // converted to Long in the constructor's parameter order, renamingItem first.
    return SolutionViewGeneratedSchema(
      RTfindAttribute(this, SolutionView::renamingItem)!!.toLong(),RTfindAttribute(this, SolutionView::targetToSelect)!!.toLong()
    )
  }

}
