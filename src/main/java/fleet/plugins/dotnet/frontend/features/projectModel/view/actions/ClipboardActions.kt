/*
 * Cut, copy and paste for solution view items, through the system clipboard. Cut and copy are
 * enabled only when every item the actions work on can be moved. They write the items' keys into
 * one of two slots and clear the other, so only one kind is held. Paste needs a movable cursor
 * item and a filled slot. It passes both lists to moveNode with that item as the target, then
 * clears the cut slot.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewClipboard
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.cursorNode
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.windowManagement.api.Clipboard

// the items actions work on, when every one of them may be moved
private fun ActionContext.movableNodes() =
  get(SolutionViewTreeKeys.nodes)?.takeIf { nodes -> nodes.isNotEmpty() && nodes.all { it is SolutionViewTreeItemWithDnD } }

// puts the keys of the items into the clipboard, as cut or as copied
private fun clipboardAction(action: DotnetActionId, title: String, cut: Boolean) = Action(
  id = action.id,
  requires = setOf(SolutionViewTreeKeys.nodes),
  presentation = ActionPresentation(title),
  condition = { context, presentation -> presentation.takeIf { context.movableNodes() != null } },
) { context ->
  val items = SolutionViewClipboard.SolutionItems(context.movableNodes()!!.map { it.key })
  // Writing null to the other slot means cutting drops anything copied, and copying drops anything
  // cut.
  with(SolutionViewClipboard) {
    Clipboard.write(Clipboard.CUT_SOLUTION_ITEMS_ADDRESSES, items.takeIf { cut })
    Clipboard.write(Clipboard.SOLUTION_ITEMS_ADDRESSES, items.takeUnless { cut })
  }
  Propagate.STOP
}

/**
 * Cut writes the keys to the cut slot.
 */
val cutFileAction: Action = clipboardAction(DotnetActionId.CutFile, "Cut", true)

/**
 * Copy writes the keys to the copied slot.
 */
val copyFileAction: Action = clipboardAction(DotnetActionId.CopyFile, "Copy", false)

/** Moves the cut items, or copies the copied ones, into the cursor's item; cut items are moved once. */
fun pasteFileAction(pluginScope: PluginScope): Action = Action(
  id = DotnetActionId.PasteFile.id,
  requires = setOf(SolutionViewTreeKeys.treeModel, SolutionViewTreeKeys.cursorTreeItem),
  presentation = ActionPresentation("Paste"),
  condition = { context, presentation ->
    presentation.takeIf {
      // cursorNode falls back to the only acted-on item when there is no cursor item.
      context.cursorNode() is SolutionViewTreeItemWithDnD &&
      with(SolutionViewClipboard) { Clipboard.read(Clipboard.CUT_SOLUTION_ITEMS_ADDRESSES) ?: Clipboard.read(Clipboard.SOLUTION_ITEMS_ADDRESSES) } != null
    }
  },
) { context ->
  with(SolutionViewClipboard) {
    // A missing slot gives an empty list, so moveNode always gets both lists.
    val cut = Clipboard.read(Clipboard.CUT_SOLUTION_ITEMS_ADDRESSES)?.solutionItems.orEmpty()
    val copied = Clipboard.read(Clipboard.SOLUTION_ITEMS_ADDRESSES)?.solutionItems.orEmpty()
    moveNode(context, cut, copied, context.cursorNode() as SolutionViewTreeItemWithDnD, pluginScope)
    // Only the cut slot is cleared: copied items can be pasted again, while cut items move once.
    Clipboard.write(Clipboard.CUT_SOLUTION_ITEMS_ADDRESSES, null)
  }
  Propagate.STOP
}
