package fleet.plugins.dotnet.common.features.build

import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import kotlinx.serialization.Serializable

/**
 * A build of [target] ("Build", "Rebuild", "Clean") named [name], run in [root]: of the project
 * [project], within [solution] when there is one, or of the whole [solution] when [project] is null.
 */
@Serializable
data class DotnetBuildRequest(
  val name: String,
  val target: String,
  val root: FileAddress,
  val solution: FileAddress?,
  val project: FileAddress?,
)

fun createBuildRequest(
  name: String,
  target: String,
  root: SharedProjectRootEntity,
  solution: FileAddress?,
  project: FileAddress,
): DotnetBuildRequest = DotnetBuildRequest(name, target, root.fileAddress, solution, project)

fun createSolutionBuildRequest(
  name: String,
  target: String,
  root: SharedProjectRootEntity,
  solution: FileAddress,
): DotnetBuildRequest = DotnetBuildRequest(name, target, root.fileAddress, solution, null)
