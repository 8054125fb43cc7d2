/*
 * Derives focus data from the tree's selection and cursor: the selected items, the cursor item,
 * and the items that actions should target, both as raw nodes and as context files. Target items
 * are the selection unless a cursor exists outside it.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFileTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithLocation
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.onTreeSelectionChange
import noria.ui.components.tree.treeCursor

internal class AdvancedTreeSelectionSync(
  private val treeModel: TreeModel<SolutionViewTreeItem>
) : (FocusDataContext) -> Unit {
  override fun invoke(context: FocusDataContext) {
    val selection: List<TreeItem<SolutionViewTreeItem>> = onTreeSelectionChange(context, treeModel)
    context.put(SolutionViewTreeKeys.selectedTreeItems, selection.map { it.item })
    val cursor: TreeItem<SolutionViewTreeItem>? = treeCursor(context, treeModel)

    context.put(SolutionViewTreeKeys.cursorTreeItem, cursor?.item)

    // Actions target the cursor alone when it lies outside the selection.
    val targetItems: List<TreeItem<SolutionViewTreeItem>> =
      if (cursor == null || selection.contains(cursor)) {
        // For selection [A, B]: cursor B or no cursor gives [A, B], while cursor C gives [C].
        selection
      } else {
        listOf(cursor)
      }

    // Branches are tested in order and the first match wins; items matching none are dropped, so
    // the file list can be shorter than the target list.
    context.put(FleetDataKeys.files, targetItems.mapNotNull {
      when (val item = it.item) {
        is SolutionViewProjectFileTreeItem -> ContextFile(item.address, ContextFileType.File)
        is SolutionViewProjectFolderTreeItem -> ContextFile(item.address, ContextFileType.Directory)
        is SolutionViewTreeItemWithLocation -> ContextFile(item.address, ContextFileType.Unknown)
        else -> null
      }
    })

    // Unlike the file list, this keeps every target item.
    context.put(SolutionViewTreeKeys.nodes, targetItems.map { it.item })
  }
}
