/*
 * Draws a tree row while it is being renamed and ends the rename. renameTreeItem keeps per-item
 * state: the text model, an error cell, and a flow of (text, text equals current name) pairs that
 * observeRenameValidation turns into errors. It binds Enter and Escape on the input focus for as
 * long as the row is composed. Enter validates and renames, then clears the view's renaming item
 * and stops the node's renaming block. cancelRename clears the renaming item and lets the item
 * cancel, in a plugin-scope coroutine.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import com.jetbrains.rhizomedb.lookupOne
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.Theme
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.localPluginScope
import fleet.frontend.util.ValidationError
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.model.components.TreePath
import noria.stateCell
import noria.ui.components.LocalInputFocus
import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle
import noria.ui.components.tree.TreeItemOpts

/**
 * The row of [item] while the view renames it: an input holding its name, checked as it is typed. Enter
 * renames (a refused name stays in the input with its error), escape cancels.
 */
@Composable
internal fun renameTreeItem(scope: NoriaContext, path: TreePath, item: SolutionViewTreeItemWithRename, opts: TreeItemOpts) {
  val pluginScope = localPluginScope.current
  // State is keyed by item.key, so a different item gets a fresh input, error and flow.
  val model = remember(item.key) { TextInputModel(item.name) }
  val errorState = remember(item.key) { stateCell<ValidationError?>(null) }
  val validationText = remember(item.key) { MutableStateFlow<Pair<String, Boolean>?>(null) }
  // The action context is collected when a key is pressed, not when the row is composed.
  val collector = ActionContextCollector { lastFocusedWindow().focusedContext() }
  LaunchedEffect(item.key) { observeRenameValidation(validationText, errorState, item) }
  val text = model.text
  // After each composition the flow gets the text and whether it still equals the name; for
  // example, "Foo" on an item named "Foo" gives ("Foo", true).
  SideEffect { validationText.value = text to (text == item.name) }
  val focus = LocalInputFocus.current
  val error = errorState.value
  // The focus also carries the error, so it is shown both on the focus and under the input.
  SideEffect { focus.error = error?.data }
  DisposableEffect(focus, item.key) {
    focus.enter = {
      val newName = model.text
      val context = collector.collectActionContext()
      val error = item.validateName(newName) ?: item.rename(newName, context)
      errorState.value = error
      if (error == null) {
        // Only a successful rename leaves rename mode, stops the node's renaming block and runs
        // afterRename with the new name.
        change { item.view.renamingItem = null }
        lookupOne(ProjectModelNodeEntity::id, item.key)?.let { node -> node.tree?.let { stopRenamingBlock(node, it) } }
        item.afterRename(newName, context)
      }
    }
    focus.escape = { CancelRenameFirst(collector, pluginScope, item, model)() }
    // Unbinding on dispose keeps a later owner of the focus from running this row's handlers.
    onDispose {
      focus.enter = null
      focus.escape = null
      focus.error = null
    }
  }
  Column {
    RenameInputContent(TextInputStyle(), model)(scope)
    error?.let { UiText(it.data, Theme[ThemeKeys.textDimmed]) }
  }
}

/** Ends the renaming of [solutionViewTreeItem]: the view edits no name, the item drops what it began. */
internal fun cancelRename(actionContextCollector: ActionContextCollector, pluginScope: PluginScope, solutionViewTreeItem: SolutionViewTreeItemWithRename, textInputModel: TextInputModel) {
  // Launched in the plugin scope, so the work is not tied to this row's composition.
  pluginScope.launch {
    change { solutionViewTreeItem.view.renamingItem = null }
    solutionViewTreeItem.cancelRename(actionContextCollector.collectActionContext(), textInputModel.text, false)
  }
}
