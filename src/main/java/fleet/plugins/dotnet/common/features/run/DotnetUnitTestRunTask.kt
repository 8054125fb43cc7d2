package fleet.plugins.dotnet.common.features.run

import kotlinx.serialization.Serializable

/**
 * How a test [reference] names what to run: without a path type it is a file system path.
 */
enum class PathType { SolutionFolder }

/**
 * The data of a run task that runs the unit tests under [reference].
 */
@Serializable
data class DotnetUnitTestRunTask(val reference: String, val pathType: PathType?) {
  companion object {
    const val TYPE: String = "dotnet-unit-tests"
  }
}
