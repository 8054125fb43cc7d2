package example

import com.jetbrains.rhizomedb.lookup
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.following.FollowingEntity
import fleet.frontend.layout.TOOL_PANEL_TAG
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.click
import fleet.frontend.layout.focusToolPanel
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.overlayText
import fleet.kernel.change
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import noria.model.ActionContext
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.TreeRow

// The solution view in the window's tool panel: its rows, the cursor, opening and closing rows, its buttons.
internal val viewCommands: Map<String, Command> = mapOf(
  "tree" to {
    ui { null }
    lastFocusedWindow().rows()
  },
  // the first time opens a window that follows this one; prints its rows
  "follow" to {
    val leader = lastFocusedWindow()
    val follower = lookup(FollowingEntity::leader, leader).firstOrNull()?.follower ?: change {
      add(WindowEntity()).also { window -> new(FollowingEntity::class) { this.leader = leader; follower = window; published = emptyMap() } }
    }
    ui { null }
    follower.rows()
  },
  "select" to { args -> onRow(args) { model, row -> model.select(row.path) } },
  "expand" to { args -> onRow(args) { model, row -> model.expand(row.path) } },
  "collapse" to { args -> onRow(args) { model, row -> model.collapse(row.path) } },
  "click" to { args -> ui { window -> "nothing to click named ${args.joinToString(" ")}".takeUnless { window.click(args.joinToString(" ")) } } },
)

// the solution view's visible rows, two spaces a level, `>` at the cursor; else the tool panel's texts
private fun WindowEntity.rows(): String = solutionTree()?.let { model ->
  model.visibleRows().joinToString("\n") { row ->
    (if (row.path == model.state.value.cursor) "> " else "  ") + "  ".repeat(row.depth) + row.item.item.text
  }.ifEmpty { "no rows" }
} ?: overlayText(TOOL_PANEL_TAG).joinToString("\n").ifEmpty { "no solution view" }

/** The model of the solution view's tree that the window's tool panel publishes. */
fun WindowEntity.solutionTree(): TreeModel<SolutionViewTreeItem>? =
  FocusDataContext(ActionContext()).also { data -> focusData.forEach { it(data) } }.context[SolutionViewTreeKeys.treeModel]

// gives the tree the keyboard, lets the window settle, then runs [f] on the first visible row named as the words [args]
private suspend fun onRow(args: List<String>, f: (TreeModel<SolutionViewTreeItem>, TreeRow<SolutionViewTreeItem>) -> Unit): String {
  val name = args.joinToString(" ")
  lastFocusedWindow().focusToolPanel()
  ui { null }
  return ui { window ->
    val model = window.solutionTree() ?: error("no solution view")
    f(model, model.visibleRows().firstOrNull { it.item.item.name == name || it.item.item.text == name } ?: error("no row $name"))
    null
  }
}
