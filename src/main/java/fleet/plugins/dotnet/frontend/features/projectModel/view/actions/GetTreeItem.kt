package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import andel.intervals.toReversedList
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.toSolutionTreeItem
import noria.ui.components.tree.TreeModel

fun TreeModel<SolutionViewTreeItem>.getTreeItem(id: SolutionViewItemKey): SolutionViewTreeItem? {
    // Returns null when no node entity has this key.
    val nodeEntity = lookupOne(ProjectModelNodeEntity::id, id) ?: return null
    val view = root.item.view
    // Build tree items from the topmost ancestor down to the node
    return generateSequence(nodeEntity) { it.parent }.toReversedList()
        .fold<ProjectModelNodeEntity, SolutionViewTreeItem?>(null) { acc, element ->
            element.toSolutionTreeItem(view, acc)
        }
}
