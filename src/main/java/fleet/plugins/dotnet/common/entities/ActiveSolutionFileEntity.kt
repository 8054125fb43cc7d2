package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity

/**
 * The solution the backend of [root] has opened; a virtual one stands for a folder without a
 * solution file.
 */
interface ActiveSolutionFileEntity : LegacyEntity {
  var root: SharedProjectRootEntity
  var fileAddress: FileAddress
  var isVirtual: Boolean
}
