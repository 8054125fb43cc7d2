package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity

/**
 * A solution file found under the project root [root].
 */
interface SolutionFileEntity : LegacyEntity {
  var root: SharedProjectRootEntity
  var fileAddress: FileAddress
}
