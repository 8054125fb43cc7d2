/*
 * Builds a composable renderer for one solution tree item: the returned lambda takes the tree path
 * and item options and forwards them, with isSingleRoot, to renderSolutionViewItem.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal fun SolutionViewItemRenderer(item: SolutionViewTreeItem, isSingleRoot: Boolean): @Composable NoriaContext.(TreePath, TreeItemOpts) -> Unit =
{ treePath, opts -> renderSolutionViewItem(item, treePath, opts, isSingleRoot = isSingleRoot) }
