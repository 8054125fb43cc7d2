package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem

/**
 * One opened solution view: the item being renamed in it, and the node to select once it is shown.
 */
interface SolutionView : LegacyEntity {
  var renamingItem: SolutionViewTreeItem?
  var targetToSelect: ProjectModelNodeEntity?
}
