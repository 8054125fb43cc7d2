package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.fs.SharedProjectRootEntity

/**
 * A started backend for [root]: its [services] once it is connected, and the number it is counted
 * by in usage statistics.
 */
interface DotnetBackendServicesContainer : LegacyEntity {
  var root: SharedProjectRootEntity
  var statisticId: Int
  var services: List<Entity>
}
