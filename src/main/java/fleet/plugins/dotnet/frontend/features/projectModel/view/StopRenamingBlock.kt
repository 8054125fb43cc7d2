/*
 * Ends renaming of a project model node by clearing its flag inside a change block and then asking
 * the tree to expand the node's parent.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.kernel.change
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal suspend fun stopRenamingBlock(
    node: ProjectModelNodeEntity,
    tree: ProjectModelTreeEntity,
) {
    if (node.isRenaming) {
        change {
            node.isRenaming = false
        }
        tree.updates.send(
            ProjectModelTreeDelta.RequestExpand(listOf(node.requiredParent.id.nodeKey), true)
        )
    }
}

/**
 * requireNotNull throws IllegalArgumentException for a node without a parent.
 */
private val ProjectModelNodeEntity.requiredParent : ProjectModelNodeEntity get() = requireNotNull(parent)
