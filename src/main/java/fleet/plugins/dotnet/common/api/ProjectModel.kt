package fleet.plugins.dotnet.common.api

import fleet.api.FileAddress

/**
 * A node of the backend's project model tree; [id] is unique in its tree, the root is -1.
 */
data class ProjectModelNode(val id: Int, val descriptor: SolutionViewNodeDescriptor)

/**
 * What the view shows for a node: its name, the file or folder it stands for (none for a solution
 * folder), a dimmed note, whether it failed to load, and its place among its siblings.
 */
data class ProjectModelNodeDescription(
  val name: String,
  val location: FileAddress?,
  val note: String,
  val isUnloaded: Boolean,
  val order: Int,
)

/**
 * The kinds of project model nodes; the backend's tree holds the solution, its solution folders (with
 * their solution items) and projects, and the projects' folders, files and dependencies.
 */
sealed class SolutionViewNodeDescriptor {
  object SolutionViewRootItem : SolutionViewNodeDescriptor()

  data class SolutionViewSolutionNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A solution folder of the `.sln`: it has no location.
   */
  data class SolutionViewSolutionFolderNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A file that a solution folder lists as a solution item.
   */
  data class SolutionViewSolutionItemNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A project: its location is the project file, and it is unloaded when that cannot be read.
   */
  data class SolutionViewProjectNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A folder of a project, on disk or made only by the `Link` paths of linked files.
   */
  data class SolutionViewProjectFolderNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A file of a project; a linked file ([isLinked]) lies elsewhere and is named by the project file.
   */
  data class SolutionViewProjectFileNode(val description: ProjectModelNodeDescription, val isLinked: Boolean) : SolutionViewNodeDescriptor()

  /**
   * The package and project references of a project.
   */
  data class SolutionViewDependenciesNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A `PackageReference`: the name is the package, the note its version.
   */
  data class SolutionViewPackageReferenceNode(val description: ProjectModelNodeDescription) : SolutionViewNodeDescriptor()

  /**
   * A `ProjectReference`: the location is the referenced project file, [include] the path as the project file writes it.
   */
  data class SolutionViewProjectReferenceNode(val description: ProjectModelNodeDescription, val include: String) : SolutionViewNodeDescriptor()

  /**
   * A file or folder being created: it exists only in the view until it is named.
   */
  data class SolutionViewNewItemProjectNode(
    val description: ProjectModelNodeDescription,
    val isFolder: Boolean,
    val address: FileAddress,
  ) : SolutionViewNodeDescriptor()

  /**
   * A solution folder being created under the solution folder path [path].
   */
  data class SolutionViewNewSolutionFolderNode(val description: ProjectModelNodeDescription, val path: String) : SolutionViewNodeDescriptor()
}

/**
 * A change of the project model tree that the backend announces, or a request to load children.
 */
sealed class ProjectModelTreeDelta {
  data class DescriptionChanged(val node: ProjectModelNode) : ProjectModelTreeDelta()

  /**
   * Load the children of the nodes [toUpdate]; without [forceUpdate] only nodes not loaded yet.
   */
  data class RequestExpand(val toUpdate: List<Int>, val forceUpdate: Boolean) : ProjectModelTreeDelta()
}

/**
 * The children of the node [parentId], as one answer of a bulk expand.
 */
data class ProjectModelChildren(val parentId: Int, val children: List<ProjectModelNode>)

/**
 * A change that the backend made to the solution's files, which undo reverts with its [id].
 */
data class ProjectModelOperation(val id: Int, val name: String)

/**
 * The templates that [fleet.plugins.dotnet.common.services.SolutionViewService.newProject] writes.
 */
val dotnetProjectTemplates = listOf("console", "classlib", "xunit")

class ProjectModelModificationException(override val message: String) : Exception(message)
