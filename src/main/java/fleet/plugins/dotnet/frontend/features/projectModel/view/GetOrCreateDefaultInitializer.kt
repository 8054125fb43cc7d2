/*
 * Wraps an entity callback in a named class that forwards each invocation unchanged.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.LegacyEntity

class GetOrCreateDefaultInitializer(private val f: (LegacyEntity) -> Unit) : (LegacyEntity) -> Unit {
  override fun invoke(entity: LegacyEntity) {
    f(entity)
  }
}
