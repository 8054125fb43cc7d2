/*
 * Holds SolutionView's two attribute ids and acts as the factory that builds entities bound to
 * them.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class SolutionViewGeneratedSchema(
  public val renamingItemAttr: Long,
  public val targetToSelectAttr: Long
) : EntityFactory {

  /**
   * Passes itself, so each created entity reads its attribute ids from this schema.
   */
  override fun create(eid: Int, initialized: Boolean): Entity =
      SolutionViewGeneratedImpl(eid, initialized, this)

}
