// Stand-in for the host's smart mode problems (fleet.plugins.smartMode.common).
package fleet.plugins.smartMode.common

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.fs.SharedProjectRootEntity

data class SmartModeProblemId(val id: String)

/** A reason code insight is not fully on, e.g. a folder with solutions but none open; [root] is the root it concerns. */
interface SmartModeProblemEntity : LegacyEntity {
  var problemId: SmartModeProblemId
  var message: String
  var root: SharedProjectRootEntity?
}

val SmartModeProblemEntity.sharedProjectRoot: SharedProjectRootEntity? get() = root
