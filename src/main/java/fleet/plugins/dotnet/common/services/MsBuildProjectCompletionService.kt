/*
 * Declares the backend queries that supply completion values inside an MSBuild project file. Each
 * query takes the project file being edited and wraps its answer in
 * MsBuildProjectCompletionResponse. Package ids and package versions come back as
 * CompletionBatches, and the other queries return plain lists.
 */
package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.plugins.dotnet.common.api.CompletionBatches
import fleet.plugins.dotnet.common.api.FrameworkItem
import fleet.plugins.dotnet.common.api.LangVersionItem
import fleet.plugins.dotnet.common.api.MsBuildProjectCompletionResponse
import fleet.plugins.dotnet.common.api.PackageVersionItem
import fleet.plugins.dotnet.common.api.ProjectReferenceItem

/**
 * Completion values for the project file [projectFile].
 */
interface MsBuildProjectCompletionService : Entity {
  suspend fun getAvailableProjectLanguageVersions(projectFile: FileAddress): MsBuildProjectCompletionResponse<List<LangVersionItem>>

  suspend fun getAvailableTargetFrameworks(projectFile: FileAddress): MsBuildProjectCompletionResponse<List<FrameworkItem>>

  /**
   * The ids of the packages that match [prefix].
   */
  suspend fun getPackages(projectFile: FileAddress, prefix: String): MsBuildProjectCompletionResponse<CompletionBatches<String>>

  /**
   * Gives the versions of [packageId] for this project file, batched like the package id search.
   */
  suspend fun getPackageVersions(projectFile: FileAddress, packageId: String): MsBuildProjectCompletionResponse<CompletionBatches<PackageVersionItem>>

  /**
   * Gives the items offered for project references in this project file, as a single list.
   */
  suspend fun getProjectReferences(projectFile: FileAddress): MsBuildProjectCompletionResponse<List<ProjectReferenceItem>>
}
