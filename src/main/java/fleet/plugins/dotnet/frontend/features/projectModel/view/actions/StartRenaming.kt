package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import com.jetbrains.rhizomedb.ChangeScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename

/** Makes [item] the one whose name the view edits; it runs in the change [change]. */
fun SolutionView.startRenaming(change: ChangeScope, item: SolutionViewTreeItemWithRename) {
  renamingItem = item
}
