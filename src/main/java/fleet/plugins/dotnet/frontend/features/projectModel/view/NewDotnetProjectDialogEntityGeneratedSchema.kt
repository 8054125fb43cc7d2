/*
 * Holds the seven attribute ids the registrar resolved, and creates the entity implementation for
 * an entity id, passing itself along.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class NewDotnetProjectDialogEntityGeneratedSchema(
  val focusCounterAttr: Long,
  val parentAttr: Long,
  val useCounterAttr: Long,
  val closeOnAttr: Long,
  val defaultActionAttr: Long,
  val focusPolicyAttr: Long,
  val solutionTreeItemAttr: Long,
) : EntityFactory {

  override fun create(eid: Int, initialized: Boolean): Entity =
      NewDotnetProjectDialogEntityGeneratedImpl(eid, initialized, this)

}
