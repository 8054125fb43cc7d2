package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.ItemOpts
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
        p1: NoriaContext,
        p2: TreePath,
        p3: TreeItemOpts
    ) {
        with(rootItem) {
            // Throws ClassCastException if the tree hands over TreeItemOpts that are not ItemOpts;
            // colors come from those options.
            val colors = p1.itemCellColors(p3 as ItemOpts)
            p1.render(p2, p3, colors)
        }
    }
}
