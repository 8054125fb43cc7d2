/*
 * Turns a confirm event on the solution tree into a confirm call on each selected item, up to a
 * cap. The confirmTreeItems factory exposes this as a plain function type.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.model.Propagate
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

private class ConfirmTreeItems(private val itemsToNavigateLimit: Int) : (HandlerScope, List<TreeItem<out SolutionViewTreeItem>>) -> Propagate {
  override fun invoke(handlerScope: HandlerScope, confirmedItems: List<TreeItem<out SolutionViewTreeItem>>): Propagate {
    // take caps the work: with a limit of 3 and five items, only the first three are confirmed. A
    // negative limit makes take throw.
    confirmedItems.take(itemsToNavigateLimit).forEach {
      val treeItem = it.item
      treeItem.confirm(handlerScope.actionContext)
    }
    // STOP ends propagation after confirming.
    return Propagate.STOP
  }
}

internal fun confirmTreeItems(itemsToNavigateLimit: Int): (HandlerScope, List<TreeItem<out SolutionViewTreeItem>>) -> Propagate =
  ConfirmTreeItems(itemsToNavigateLimit)
