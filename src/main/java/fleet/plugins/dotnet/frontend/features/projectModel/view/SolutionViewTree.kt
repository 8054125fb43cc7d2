package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.SolutionViewItemKey
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.components.itemCellColors
import fleet.compose.foundation.FocusDataContext
import fleet.compose.theme.ActionContextCollector
import fleet.frontend.layout.LocalWindow
import fleet.frontend.localPluginScope
import fleet.kernel.change
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.locateInSolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.solutionViewRootKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.toSolutionTreeItem
import fleet.util.AtomicRef
import kotlinx.collections.immutable.toPersistentSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.memo
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.stateCell
import noria.storeVersion
import noria.ui.components.DnDRoot
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.tree
import noria.ui.events.HandlerScope

// at most this many confirmed or previewed rows open at once
private const val itemsToNavigateLimit = 20

/** The tree with solutions loaded, or null when no backend has listed a solution (the view shows the placeholder). */
internal fun solutionViewTree(): ProjectModelTreeEntity? = byEntityType(ProjectModelTreeEntity::class).firstOrNull { tree ->
  lookup(ProjectModelNodeEntity::tree, tree).any { it.node.descriptor is SolutionViewNodeDescriptor.SolutionViewSolutionNode }
}

/** The tree model of [view]: the root node's item, shown from its children down. */
@Composable
internal fun rememberAdvancedTreeModel(view: SolutionView): TreeModel<SolutionViewTreeItem> = remember(view) {
  val rootItem = requireNotNull(lookupOne(rootNodeIdReference, solutionViewRootKey)).toSolutionTreeItem(view, null)
  val root = TreeItem(rootItem, rootItem.key, false, RootChildrenProvider(rootItem), RootExpander(rootItem), RootRenderer(rootItem))
  TreeModel(root, stateCell(solutionViewTreeState()))
}

/**
 * Draws the tree of [view]: its rows open the solutions, the tree publishes its model, selection and cursor into the
 * window's focus data, previews the selected files and opens the confirmed ones.
 */
@Composable
internal fun NoriaContext.doTree(treeModel: TreeModel<SolutionViewTreeItem>, view: SolutionView) {
  val pluginScope = localPluginScope.current
  val window = LocalWindow.current
  val solutions = treeModel.root.children(this)
  LaunchedEffect(solutions) { treeModel.state.update(ExpansionsUpdater(solutions.map { it.item.treePath() }.toPersistentSet())) }
  DisposableEffect(window, treeModel) {
    val publish = listOf(AdvancedTreeModelPublish(treeModel), AdvancedTreeSelectionSync(treeModel))
    // outermost: the focused editor's data comes after
    window.focusData.addAll(0, publish)
    onDispose { window.focusData.removeAll(publish) }
  }
  val selectionFlow = remember(view) { MutableStateFlow<Pair<List<TreeItem<SolutionViewTreeItem>>, ActionContext>?>(null) }
  LaunchedEffect(view) { SelectionPreviewLauncher(pluginScope, view, selectionFlow, itemsToNavigateLimit).invoke() }
  tree(
    treeModel,
    HandlerScope(window.focusedContext()),
    TreeIndentOffset(isSingleRoot = solutions.size == 1),
    TreeModelHandler(pluginScope, selectionFlow, itemsToNavigateLimit),
    confirmTreeItems(itemsToNavigateLimit),
  )
}

@Composable
internal fun NoriaContext.renderSolutionViewItem(item: SolutionViewTreeItem, treePath: TreePath, opts: TreeItemOpts, isSingleRoot: Boolean) {
  val colors = itemCellColors(opts)
  // the only solution heads the tree: its row is drawn as a header
  val header = isSingleRoot && item is SolutionViewSolutionTreeItem && !opts.isSelected
  if (header) with(item) { render(treePath, opts, colors.copy(text = colors.secondaryText)) }
  else {
    val window = LocalWindow.current
    val menuOrigin = remember(item.key) { stateCell(MenuOriginStateDefault()) }
    // the cursor's row publishes its menu's origin: the keyboard opens its menu
    if (opts.isSelected) DisposableEffect(window, menuOrigin) {
      val publish: (FocusDataContext) -> Unit = { it.put(SolutionViewTreeKeys.cursorMenuOrigin, menuOrigin) }
      window.focusData += publish
      onDispose { window.focusData -= publish }
    }
    // the row's menu works on the row
    val context = ActionContextCollector { window.focusedContext().put(SolutionViewTreeKeys.cursorTreeItem, item).put(SolutionViewTreeKeys.nodes, listOf(item)) }
    // the block reads the view's renaming item: drawn again on every change of the store
    storeVersion()
    SolutionViewItemMenuBlock(item, treePath, opts, menuOrigin, context, rowsDnD)(this)
  }
}

// one drag at a time over the rows
private val rowsDnD = stateCell(DnDRoot())

/** Puts the cursor of [view] on the node of [file] in [tree], loading the nodes down to it. */
internal suspend fun openSolutionViewFile(tree: ProjectModelTreeEntity, file: FileAddress, view: SolutionView) {
  val nodePath = tree.owner.locateNode(file) ?: return
  locateInSolutionView(view, tree, nodePath, true)
}

/** Makes the tree of [service] (its id from [id]) and keeps it bound to the service; the tree goes with the service. */
internal suspend fun CoroutineScope.serviceLauncher(service: SolutionViewService, id: AtomicRef<Int>) {
  try {
    createSolutionViewTree(service, id)
  }
  finally {
    withContext(NonCancellable) {
      change {
        lookup(ProjectModelTreeEntity::owner, service).forEach { tree ->
          lookup(ProjectModelNodeEntity::tree, tree).forEach(::delete)
          delete(tree)
        }
      }
    }
  }
}

internal fun solutionViewAutoSpawnQuery(): Boolean = SolutionViewAutoSpawnCondition()

/** Opens the solution view once a solution is there to show (the auto-spawn setting on). */
internal suspend fun solutionViewAutoSpawnCollector() = coroutineScope { activateSolutionView(true) }

/** Opens the rows that the followed view has open. */
internal suspend fun solutionViewSyncExpansions(dbExpansions: List<SolutionViewItemKey>, guestModel: TreeModel<SolutionViewTreeItem>, view: SolutionView) =
  followExpansions(dbExpansions, guestModel, view)

/** Moves the cursor to the followed view's cursor, loading the nodes down to it. */
internal suspend fun solutionViewCursorSaga(cursor: SolutionViewItemKey, view: SolutionView, treeModel: TreeModel<SolutionViewTreeItem>) =
  expandCursor(cursor, view, treeModel)

@Composable
internal fun noSolutionViewAction() = NoSolutionViewButton(NoriaContext)

internal fun ThemedAnnotatedStringBuilder.noSolutionViewText() = NoSolutionViewText(this)
