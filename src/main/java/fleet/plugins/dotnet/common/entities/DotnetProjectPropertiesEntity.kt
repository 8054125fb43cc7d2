package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.plugins.dotnet.common.api.DotnetProjectDescriptor

data class TargetFramework(val id: String, val displayName: String?)

/**
 * A target framework of a project; the active one gives its documents their code insight.
 */
data class TargetFrameworkContext(val framework: TargetFramework, val isActive: Boolean)

/**
 * The properties of the project [descriptor]: its target frameworks.
 */
interface DotnetProjectPropertiesEntity : LegacyEntity {
  var descriptor: DotnetProjectDescriptor
  var frameworks: List<TargetFrameworkContext>
}
