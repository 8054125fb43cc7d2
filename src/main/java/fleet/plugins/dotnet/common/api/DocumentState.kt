package fleet.plugins.dotnet.common.api

/**
 * A project of the solution, as the backend names it.
 */
data class DotnetProjectDescriptor(val id: String, val name: String)

/**
 * A project that holds an opened document; the active one gives the document its code insight.
 */
data class FleetDotnetProjectContext(val descriptor: DotnetProjectDescriptor, val displayName: String, val isActive: Boolean)

/**
 * How the backend opened a document.
 */
sealed class DocumentStateResult {
  data class OpenedWithCodeInsight(val projects: List<FleetDotnetProjectContext>) : DocumentStateResult()

  object OpenedWithoutCodeInsight : DocumentStateResult()
}
