package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.toolchain.common.api.RuntimeDescription
import fleet.toolchain.common.api.ToolchainRuntimeKind

/**
 * The runtime of one [kind] for [root]: the one the backend [detected] and the one the user chose.
 */
interface DotnetRuntimeEntity : LegacyEntity {
  var root: SharedProjectRootEntity
  var kind: ToolchainRuntimeKind
  var detected: RuntimeDescription?
  var user: RuntimeDescription?
}
