package fleet.plugins.dotnet.common.api

/**
 * The solution's technologies and target frameworks, each with its estimated count of projects.
 */
data class ProjectModelStatistic(val technologies: Map<String, String>, val frameworks: Map<String, String>)
