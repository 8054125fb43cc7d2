// Stand-in for the .NET backend: usage statistics of the opened folder.
package backend

import fleet.plugins.dotnet.common.api.ProjectModelStatistic
import fleet.plugins.dotnet.common.services.DotnetFusService

/** Counts the projects of [backend]'s folder, their technologies and target frameworks. */
class FusService(private val backend: Backend) : DotnetFusService {
  override suspend fun getEstimatedProjectCount(): String = estimate(backend.projects.size)

  override suspend fun getProjectModelStatistic(): ProjectModelStatistic {
    val projects = backend.projects
    return ProjectModelStatistic(
      projects.groupingBy { it.technology }.eachCount().mapValues { estimate(it.value) },
      projects.flatMap { it.targetFrameworks.distinct() }.groupingBy { it }.eachCount().mapValues { estimate(it.value) },
    )
  }

  // a count rounded up to a power of two, so that statistics do not tell the exact size of a solution
  private fun estimate(count: Int): String = if (count <= 1) "$count" else Integer.highestOneBit(count - 1).shl(1).toString()
}
