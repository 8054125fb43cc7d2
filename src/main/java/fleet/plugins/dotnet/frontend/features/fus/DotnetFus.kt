/*
 * Defines two usage-statistics event groups for the .NET plugin, a counter group for backend
 * lifecycle events and a state group for project model data, and registers both with a state
 * reporter. For each backend services container entity, a worker logs a start event with the
 * current container count. It then waits until the container has services and logs a connected
 * event. Next it finds a project root service and the root status that matches the container's
 * root, waits until that status is ready for requests, and logs a ready event with the
 * milliseconds elapsed since the start.
 */
package fleet.plugins.dotnet.frontend.features.fus

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup

import fleet.api.isReadyForRequests
import fleet.common.ProjectRootsHookService
import fleet.common.fs.SharedProjectRootStatusEntity
import fleet.common.fus.eventLogGroup
import fleet.common.fus.stateReporter
import fleet.common.log
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.waitFor
import fleet.kernel.waitForNotNull
import fleet.plugins.dotnet.common.entities.DotnetBackendServicesContainer

import kotlin.time.TimeSource

/**
 * Counter group holding the start, connected and ready events, each keyed by the container's
 * statisticId.
 */
internal val DOTNET_BACKEND_EVENT_GROUP = EventLogGroup(
  id = "fleet.dotnet.backend",
  recorderVersion = 1,
  type = EventLogGroup.Type.COUNTER,
  description = "Backend installation and launch metrics"
)

private val DURATION_FIELD =
  EventFields.Long("durationMs", "duration in ms")

private val BACKEND_COUNTER =
  EventFields.Int("backendCounter", "Unique backend id")

/**
 * Filled with the size of the DotnetBackendServicesContainer entity lookup at the moment a
 * container's worker starts.
 */
private val ACTIVE_BACKENDS_COUNT =
  EventFields.Int("activeBackendCount", "Number of concurrently running backends")

internal val DOTNET_BACKEND_START_EVENT =
  DOTNET_BACKEND_EVENT_GROUP.registerEvent("dotnet.backend.start", BACKEND_COUNTER, ACTIVE_BACKENDS_COUNT, "Backend started")


internal val DOTNET_BACKEND_CONNECTED_EVENT =
  DOTNET_BACKEND_EVENT_GROUP.registerEvent("dotnet.backend.connected", BACKEND_COUNTER, "Backend is connected")

internal val DOTNET_BACKEND_READY_EVENT =
  DOTNET_BACKEND_EVENT_GROUP.registerEvent("dotnet.backend.ready", BACKEND_COUNTER, DURATION_FIELD, "Backend is ready to serve requests")


internal val DOTNET_PROJECT_STATE_GROUP = EventLogGroup(
  id = "fleet.dotnet.project.state",
  recorderVersion = 3,
  type = EventLogGroup.Type.STATE,
  description = "Project model state"
)

/**
 * Restricts the values accepted by both TECHNOLOGIES_FIELD and TECHNOLOGY_FIELD, so adding a
 * technology here widens both fields at once.
 */
private val myAllowedTechnologies = listOf(
  ".NET Core",
  ".NET Classic",
  "Avalonia",
  "C++",
  "Managed C++",
  "Silverlight",
  "UE4",
  "UE5",
  "UWP",
  "Unity",
  "UnitySidecar",
  "MAUI",
  "MAUI",
  "WPF",
  "Web Classic",
  "Web Core",
  "WebSite",
  "WinRT",
  "Sql Database Project",
  "WindowsForms Classic",
  "WindowsForms Core",
  "WindowsPhone",

  "Uno",
  "Xamarin",
  "XamarinForms",
  "Azure Function",
  "AzureFunction",

  // The below are all Xamarin
  "Xamarin.Mac",
  "Xamarin.Android",
  "Xamarin.iOS",
  "Xamarin.PlayStation3",
  "Xamarin.PlayStation4",
  "Xamarin.PlayStationVita",
  "Xamarin.WatchOS",
  "Xamarin.TVOS",
  "Xamarin.Xbox360",
  "Xamarin.XboxOne",

  "UnrealGame",
  "UnrealModule",
  "UnrealPlugin",
  "UnrealFolder",
  "Unreal Engine (any)")

/**
 * Validated by the named regexp rule "count" instead of an inline pattern, like
 * ESTIMATED_COUNT_FIELD below.
 */
private val PROJECT_COUNT_FIELD = EventFields.StringValidatedByRegexp("projectsCount2", "count", "Estimated count of projects")
internal val PROJECT_COUNT_EVENT = DOTNET_PROJECT_STATE_GROUP.registerEvent("projectCount", PROJECT_COUNT_FIELD)

private val TECHNOLOGIES_FIELD = EventFields.StringList("technologies", myAllowedTechnologies, "List of Technologies")
internal val TECHNOLOGIES_EVENT = DOTNET_PROJECT_STATE_GROUP.registerEvent("technologies", TECHNOLOGIES_FIELD)

private val TECHNOLOGY_FIELD = EventFields.String("technology2", myAllowedTechnologies)
/**
 * Shared by TECHNOLOGY_EVENT and FRAMEWORK_EVENT, so changing its rule affects both events.
 */
private val ESTIMATED_COUNT_FIELD = EventFields.StringValidatedByRegexp("count", "count", "Estimated count")
internal val TECHNOLOGY_EVENT = DOTNET_PROJECT_STATE_GROUP.registerEvent("technology", TECHNOLOGY_FIELD, ESTIMATED_COUNT_FIELD)

private val myAllowedTargetFrameworks = listOf(
  "aspnet",
  "aspnetcore",
  "dnx",
  "dnxcore",
  "dotnet",
  "monoandroid",
  "monotouch",
  "monomac",
  "xamarinios",
  "xamarinmac",
  "xamarinpsthree",
  "xamarinpsfour",
  "xamarinpsvita",
  "xamarinwatchos",
  "xamarintvos",
  "xamarinxboxthreesixty",
  "xamarinxboxone",
  "native",
  "net",
  "netcore",
  "netcoreapp",
  "netmf",
  "netstandard",
  "netstandardapp",
  "portable",
  "sl",
  "tizen",
  "uap",
  "win",
  "winrt",
  "wp",
  "wpa",              // Windows Phone App
)

/**
 * Builds a regex alternation such as "aspnet|aspnetcore|...|wpa" that is used inside the
 * identifiers group.
 */
private val combinedIds = myAllowedTargetFrameworks.joinToString("|")

// "TFM = <identifier><version>" or "TFM = portable-<identifier><version>"
// e.g.: "netcore45", "dotnet51", "portable-net45", "portable-netcore50+wpa".

private val identifiers = "($combinedIds)"
/**
 * Example: "portable-netcore50+wpa" matches the optional "portable-", then "netcore" with digits
 * "5" and "0" through (\d\.?)*, then "+wpa" through the repeated group with zero digits; "net4.5"
 * matches "net" followed by "4." and "5".
 */
private val regexp = "(portable-)?($identifiers(\\d\\.?)*)(\\+($identifiers(\\d\\.?)*))*"

/**
 * The list field and the single field share one inline pattern, so a change to regexp reaches both
 * framework events.
 */
private val FRAMEWORKS_FIELD = EventFields.StringListValidatedByInlineRegexp("targetFrameworkIds", regexp)
internal val FRAMEWORKS_EVENT = DOTNET_PROJECT_STATE_GROUP.registerEvent("targetFrameworkIds", FRAMEWORKS_FIELD)

private val FRAMEWORK_FIELD = EventFields.StringValidatedByInlineRegexp("targetFrameworkId2", regexp)
internal val FRAMEWORK_EVENT = DOTNET_PROJECT_STATE_GROUP.registerEvent("targetFrameworkId", FRAMEWORK_FIELD, ESTIMATED_COUNT_FIELD)

/**
 * Registers both groups on FusApiKind.Main, then the state reporter, and then starts the worker
 * that logs backend lifecycle events.
 */
fun ContributionScope.setupStatistic() {
  eventLogGroup(::DOTNET_BACKEND_EVENT_GROUP, FusApiKind.Main)
  eventLogGroup(::DOTNET_PROJECT_STATE_GROUP, FusApiKind.Main)
  stateReporter(::DotnetProjectStateReporter)

  worker {
    // Runs the block separately for each container entity, so several backends are timed and
    // logged independently.
    launchOnEachEntity<DotnetBackendServicesContainer> { servicesContainer ->
      val startTimeMarker = TimeSource.Monotonic.markNow()

      // The count is read once, when the worker starts; containers added later do not update this
      // event.
      log(DOTNET_BACKEND_START_EVENT, servicesContainer.statisticId, byEntityType(DotnetBackendServicesContainer::class).size)

      // Suspends until the container has at least one service; the connected event is logged only
      // after that.
      waitFor { servicesContainer.services.any() }

      log(DOTNET_BACKEND_CONNECTED_EVENT, servicesContainer.statisticId)

      // Takes the first provider found across all services and keeps waiting while none of them
      // has one.
      val projectRootService = waitForNotNull {
        servicesContainer.services.flatMap {
          lookup(ProjectRootsHookService::provider, it)
        }
          .firstOrNull()
      }

      val status = waitForNotNull {
        // the status matching the container root; more than one match is an error
        var single: SharedProjectRootStatusEntity? = null
        // Tracks whether a match was already seen, so a second match with the same root can be
        // detected.
        var found = false
        for (candidate in lookup(SharedProjectRootStatusEntity::projectRootService, projectRootService)) {
          if (candidate.root == servicesContainer.root) {
            if (found) {
              // Two statuses with the same root under one project root service fail the whole wait
              // instead of one being chosen.
              throw IllegalArgumentException("Collection contains more than one matching element: $single, $candidate")
            }
            single = candidate
            found = true
          }
        }
        // Returns null when nothing matches yet, which makes waitForNotNull keep waiting.
        single
      }

      waitFor { status.status.isReadyForRequests() }

      // The duration is measured from the mark taken before the start event, so it includes every
      // wait above.
      log(
        DOTNET_BACKEND_READY_EVENT,
        servicesContainer.statisticId,
        startTimeMarker.elapsedNow().inWholeMilliseconds,
      )
    }
  }
}
