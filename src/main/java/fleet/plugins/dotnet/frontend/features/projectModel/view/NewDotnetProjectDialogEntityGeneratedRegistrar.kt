/*
 * Builds the database schema of the new-project dialog entity and returns the factory that creates
 * its instances. Three supertypes are declared first, then each of seven attributes is tied to its
 * property and declared under its name. Finally the attribute ids are looked up in list order and
 * passed to NewDotnetProjectDialogEntityGeneratedSchema, whose constructor takes them in that same
 * order.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute_fnNvajE
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.frontend.layout.DialogEntity
import kotlin.reflect.KProperty1

object NewDotnetProjectDialogEntityGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, RetractableEntity::class)
    RTsuperclass(this, DialogEntity::class)
    RTsuperclass(this, NewDotnetProjectDialogEntity::class)
    // The dialog's own attributes are named after DialogEntity, solutionTreeItem after this entity;
    // only solutionTreeItem is required.
    val attributes = listOf<Pair<KProperty1<NewDotnetProjectDialogEntity, *>, String>>(
      NewDotnetProjectDialogEntity::focusCounter to "fleet.frontend.layout.DialogEntity/focusCounter",
      NewDotnetProjectDialogEntity::parent to "fleet.frontend.layout.DialogEntity/parent",
      NewDotnetProjectDialogEntity::useCounter to "fleet.frontend.layout.DialogEntity/useCounter",
      NewDotnetProjectDialogEntity::closeOn to "fleet.frontend.layout.DialogEntity/closeOn",
      NewDotnetProjectDialogEntity::defaultAction to "fleet.frontend.layout.DialogEntity/defaultAction",
      NewDotnetProjectDialogEntity::focusPolicy to "fleet.frontend.layout.DialogEntity/focusPolicy",
      NewDotnetProjectDialogEntity::solutionTreeItem to
        "fleet.plugins.dotnet.frontend.features.projectModel.view.NewDotnetProjectDialogEntity/solutionTreeItem",
    )
    for ((property, name) in attributes) {
      // When an attribute is already found for the property, the property is added to that
      // attribute before the declaration below.
      RTfindAttribute(this, property)?.let { attribute ->
        RTaddPropertyToAttribute(this, attribute, property)
      }
      // None of the attributes is indexed, unique or kept with history; each is optional except
      // solutionTreeItem.
      RTdeclareAttribute_fnNvajE(
        this,
        property,
        name,
        RTSchemaConstructor(
          indexed = false,
          optional = property != NewDotnetProjectDialogEntity::solutionTreeItem,
          history = false,
          stream = false,
          unique = false,
          semantic = false,
          untracked = false,
          lowCardinality = false,
        )
      )
    }
    // Argument order must match the schema constructor.
    val ids = attributes.map { RTfindAttribute(this, it.first)!!.toLong() }
    // The indices follow the list: 0 is focusCounter and 6 is solutionTreeItem. Reordering the
    // list without changing this call would swap ids.
    return NewDotnetProjectDialogEntityGeneratedSchema(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], ids[6])
  }

}
