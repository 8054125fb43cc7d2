/*
 * Packages a call to cancelRename as a no-argument function object. It captures the four values
 * that cancelRename needs, so a UI handler can run the cancel later without passing them again.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.ActionContextCollector
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import noria.ui.components.TextInputModel

internal class CancelRenameFirst(
  private val actionContextCollector: ActionContextCollector,
  private val pluginScope: PluginScope,
  private val solutionViewTreeItem: SolutionViewTreeItemWithRename,
  private val textInputModel: TextInputModel,
) : () -> Unit {
  /**
   * Each call forwards the same captured values unchanged to cancelRename.
   */
  override fun invoke() {
    cancelRename(
      actionContextCollector = actionContextCollector,
      pluginScope = pluginScope,
      solutionViewTreeItem = solutionViewTreeItem,
      textInputModel = textInputModel
    )
  }
}
