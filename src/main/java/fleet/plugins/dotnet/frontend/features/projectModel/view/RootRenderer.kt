/*
 * Draws the root tree row by handing the tree path, the row options and the cell colors derived
 * from those options to the root item's render.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.itemCellColors
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class RootRenderer(
    private val rootItem: SolutionViewTreeItem
) : @Composable (NoriaContext, TreePath, TreeItemOpts) -> Unit {
    @Composable
    override fun invoke(
        context: NoriaContext,
        treePath: TreePath,
        opts: TreeItemOpts
    ) {
        with(rootItem) {
            // Colors come from the item options.
            val colors = context.itemCellColors(opts)
            // The path and options pass through unchanged, so the root row renders with whatever
            // state the tree supplies for it.
            context.render(treePath, opts, colors)
        }
    }
}
