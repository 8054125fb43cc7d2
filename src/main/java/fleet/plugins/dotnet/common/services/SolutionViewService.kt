package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.plugins.dotnet.common.api.ProjectModelChildren
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelOperation
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import kotlinx.coroutines.flow.Flow

/**
 * The backend's project model tree of a project root, and the changes to the solution made through
 * it. Nodes are named by their ids; each change answers with the operations it made, or fails with a
 * ProjectModelModificationException.
 */
interface SolutionViewService : Entity {
  suspend fun getProjectRoot(): ProjectRootId

  /**
   * A node id not used yet, for a node the view makes before the backend knows it.
   */
  suspend fun getNextId(): Int

  suspend fun expand(nodeId: Int): List<ProjectModelNode>

  suspend fun bulkExpand(nodeIds: List<Int>): List<ProjectModelChildren>

  /**
   * The ids from the root's child down to the node [nodeId], or null when there is no such node.
   */
  suspend fun locateNode(nodeId: Int): List<Int>?

  fun subscribeUpdates(): Flow<ProjectModelTreeDelta>

  suspend fun reloadProject(nodeId: Int)

  /**
   * Reloads the project and returns the log of the reload, or null when it failed.
   */
  suspend fun reloadProjectWithDiagnostic(nodeId: Int): FileAddress?

  fun addSolutionFolder(parentId: Int, name: String): Flow<Result<ProjectModelOperation>>

  fun deleteItem(nodeIds: List<Int>): Flow<Result<ProjectModelOperation>>

  fun deleteProject(nodeId: Int, removeAttachedFiles: Boolean): Flow<Result<ProjectModelOperation>>

  fun moveInside(target: Int, children: List<Int>, cut: Boolean): Flow<Result<ProjectModelOperation>>
}
