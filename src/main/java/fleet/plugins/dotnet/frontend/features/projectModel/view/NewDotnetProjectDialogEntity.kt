/*
 * Declares a dialog entity that can be retracted and carries the solution tree item it works on.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.RetractableEntity
import fleet.frontend.layout.DialogEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem

interface NewDotnetProjectDialogEntity : DialogEntity, RetractableEntity {
  var solutionTreeItem: SolutionViewTreeItem
}
