package fleet.plugins.dotnet.frontend.features.fus

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.isReadyForRequests
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.SharedProjectRootStatusEntity
import fleet.common.fus.StateReporter
import fleet.common.fus.StateReporterType
import fleet.common.log
import fleet.common.services.services
import fleet.kernel.waitForNotNullWithTimeoutOrNull
import fleet.plugins.dotnet.common.services.DotnetFusService
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class DotnetProjectStateReporter : StateReporter {
  override val type: StateReporterType = StateReporterType.application

  override val group: EventLogGroup = DOTNET_PROJECT_STATE_GROUP

  override suspend fun report() {
    // we report FUS events only when we have resharper-content-root in the project
    if (SharedProjectRootEntity.all().none { it.tag.label == "resharper-content-root" }) {
      return
    }

    // The wait is capped at 10 minutes, which is 600000 milliseconds. A timeout gives null and
    // ends the report with nothing logged.
    val status = waitForNotNullWithTimeoutOrNull(10.toDuration(DurationUnit.MINUTES).inWholeMilliseconds) {
      byEntityType(SharedProjectRootStatusEntity::class).firstOrNull { s ->
        s.root.tag.label == "resharper-content-root" &&
        isReadyForRequests(s.status)
      }
    } ?: return

    // If no service is registered for the ready root, nothing is logged.
    val service = services(DotnetFusService::class, status.root).firstOrNull() ?: return

    val estimatedProjectCount = service.getEstimatedProjectCount()

    log(PROJECT_COUNT_EVENT, estimatedProjectCount)

    val statistics = service.getProjectModelStatistic()
    log(TECHNOLOGIES_EVENT, statistics.technologies.keys.sorted())

    // Sorting here makes the per-item events follow the same order as the list event just logged.
    statistics.technologies.keys.sorted().forEach {
      log(TECHNOLOGY_EVENT, it, requireNotNull(statistics.technologies[it]))
    }

    log(FRAMEWORKS_EVENT, statistics.frameworks.keys.sorted())

    statistics.frameworks.keys.sorted().forEach {
      log(FRAMEWORK_EVENT, it, requireNotNull(statistics.frameworks[it]))
    }
  }
}
