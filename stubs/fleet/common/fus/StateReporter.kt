// Stand-in for the host's usage statistics contributions (fleet.common.fus).
package fleet.common.fus

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope

enum class StateReporterType { application }

/** Reports a state (an event per fact) when the host asks for it. */
interface StateReporter {
  val type: StateReporterType
  val group: EventLogGroup

  suspend fun report()
}

interface EventLogGroupEntity : LegacyEntity {
  var group: EventLogGroup
  var apiKind: FusApiKind
}

interface StateReporterEntity : LegacyEntity {
  var reporter: () -> StateReporter
}

fun ContributionScope.eventLogGroup(group: () -> EventLogGroup, apiKind: FusApiKind) {
  new(EventLogGroupEntity::class) {
    this.group = group()
    this.apiKind = apiKind
  }
}

fun ContributionScope.stateReporter(reporter: () -> StateReporter) {
  new(StateReporterEntity::class) { this.reporter = reporter }
}

/** Runs every registered state reporter once, as the host does from time to time. */
suspend fun reportStates() {
  for (entity in byEntityType(StateReporterEntity::class)) entity.reporter().report()
}
