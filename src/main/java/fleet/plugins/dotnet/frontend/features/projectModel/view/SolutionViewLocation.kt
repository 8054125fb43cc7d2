package fleet.plugins.dotnet.frontend.features.projectModel.view

import kotlinx.serialization.Serializable

/**
 * Where a solution view opens: nowhere in particular, or at the node reached by [Node.nodes] (the ids from the root's
 * child down to it) in the tree [Node.treeId].
 */
@Serializable
sealed class SolutionViewLocation {
  @Serializable
  object None : SolutionViewLocation()

  @Serializable
  data class Node(val treeId: Int, val nodes: List<Int>) : SolutionViewLocation()
}
