/*
 * Wraps the four inputs of cancelRename in a no-argument function object, so invoking it runs the
 * cancel with the values fixed at construction.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.ActionContextCollector
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import noria.ui.components.TextInputModel

private class CancelRenameSecond(
  private val actionContextCollector: ActionContextCollector,
  private val pluginScope: PluginScope,
  private val solutionViewTreeItem: SolutionViewTreeItemWithRename,
  private val textInputModel: TextInputModel,
) : () -> Unit {
  /**
   * Every invocation repeats the same call with the same captured arguments, and nothing is reset
   * between calls.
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
