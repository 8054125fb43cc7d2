/*
 * Records how the backend that produced a document's state opened that document under one project
 * root; editor build actions use only states opened with code insight.
 */
package fleet.plugins.dotnet.common.entities

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.document.DocumentEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.plugins.dotnet.common.api.DocumentStateResult
import fleet.plugins.dotnet.common.services.DotnetBuildService

/**
 * How the backend ([producer]) of [root] opened [document].
 */
interface DotnetDocumentStateEntity : LegacyEntity {
  var document: DocumentEntity
  var root: SharedProjectRootEntity
  /**
   * Build actions read the active project from this state, and only when it is
   * OpenedWithCodeInsight.
   */
  var state: DocumentStateResult
  var producer: DotnetBuildService
}
