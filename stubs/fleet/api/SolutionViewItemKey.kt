// Stand-in for the host's tree item keys (fleet.api).
package fleet.api

import kotlinx.serialization.Serializable

/** A node of a project model tree: the tree's id and the node's id in it. */
@Serializable
data class SolutionViewItemKey(val treeKey: Int, val nodeKey: Int)
