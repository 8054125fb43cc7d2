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

  /**
   * The ids from the root's child down to the node that stands for the file or folder [address]
   * (a project's file or folder, a project file, a solution item), or null when no node does.
   */
  suspend fun locateNode(address: FileAddress): List<Int>?

  /**
   * The changes of the tree: after each change made through this service, a forced RequestExpand
   * of the nodes whose children changed.
   */
  fun subscribeUpdates(): Flow<ProjectModelTreeDelta>

  suspend fun reloadProject(nodeId: Int)

  /**
   * Reloads the project and returns the log of the reload, or null when it failed.
   */
  suspend fun reloadProjectWithDiagnostic(nodeId: Int): FileAddress?

  fun addSolutionFolder(parentId: Int, name: String): Flow<Result<ProjectModelOperation>>

  fun deleteItem(nodeIds: List<Int>): Flow<Result<ProjectModelOperation>>

  fun deleteProject(nodeId: Int, removeAttachedFiles: Boolean): Flow<Result<ProjectModelOperation>>

  /**
   * Moves ([cut]) or copies the files and folders [children] into the project or folder [target];
   * a moved node keeps its id.
   */
  fun moveInside(target: Int, children: List<Int>, cut: Boolean): Flow<Result<ProjectModelOperation>>

  /**
   * Creates the file or folder [name] in the project or project folder [parentId]; the new node
   * takes the id [nodeId] when given (the view's placeholder, from getNextId).
   */
  fun createItem(parentId: Int, name: String, isFolder: Boolean, nodeId: Int? = null): Flow<Result<ProjectModelOperation>>

  /**
   * Renames a file or folder, a project (its project file and its entry in the `.sln`) or a
   * solution folder; the node keeps its id.
   */
  fun rename(nodeId: Int, newName: String): Flow<Result<ProjectModelOperation>>

  /**
   * Adds the project file [project] to the solution [solution], under the solution folder path
   * [solutionFolder] (names from the top; missing folders are made).
   */
  fun addExistingProject(solution: FileAddress, project: FileAddress, solutionFolder: List<String>): Flow<Result<ProjectModelOperation>>

  /**
   * Writes a new project [name] of one of the dotnetProjectTemplates in the folder [directory]/[name]
   * and adds it to [solution] like addExistingProject.
   */
  fun newProject(
    solution: FileAddress,
    directory: FileAddress,
    name: String,
    template: String,
    solutionFolder: List<String>,
  ): Flow<Result<ProjectModelOperation>>

  /**
   * Reverts the operation [operationId] (the files it changed get their former content back); it
   * fails when those files changed since.
   */
  fun undo(operationId: Int): Flow<Result<ProjectModelOperation>>

  /**
   * Applies the reverted operation [operationId] again.
   */
  fun redo(operationId: Int): Flow<Result<ProjectModelOperation>>
}
