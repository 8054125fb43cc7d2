package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.plugins.dotnet.common.api.ProjectModelStatistic

/**
 * Usage statistics of the opened solution.
 */
interface DotnetFusService : Entity {
  /**
   * The number of projects, rounded for statistics.
   */
  suspend fun getEstimatedProjectCount(): String

  suspend fun getProjectModelStatistic(): ProjectModelStatistic
}
