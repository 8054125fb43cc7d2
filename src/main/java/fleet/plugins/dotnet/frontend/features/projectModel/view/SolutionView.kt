/*
 * Registers and renders the .NET solution tree view. `setupSolutionView` contributes the view
 * type, the actions, the settings and background workers. One worker seeds a placeholder root node
 * and starts a launcher for each `SolutionViewService`; another handles requests for each
 * `ProjectModelTreeEntity`. `solutionView` draws the tree once a root tree exists. It selects
 * `view.targetToSelect`, can follow the focused editor's file, and exchanges cursor and expansion
 * state with followers. Node children load on demand: a node's `childrenSyncState` moves from
 * NotSynced to Fetching before the owner is asked for children, and `refresh` sets it to Synced
 * after stale children are replaced.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import andel.intervals.toReversedList

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne

import fleet.api.Os
import fleet.api.SolutionViewItemKey
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.common.settings.querySettingsKey
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.launchRestart
import fleet.frontend.actions.actions
import fleet.frontend.filetree.WorkspaceTreeSettingsKeys
import fleet.frontend.following.hasFollowers
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.lastFocusedWindowOrNull
import fleet.frontend.layout.publishSharedLayoutWithTheSameUID
import fleet.frontend.localPluginScope
import fleet.frontend.navigation.fileAddress
import fleet.frontend.navigation.viewType
import fleet.frontend.settings.settings
import fleet.frontend.ui.following.TreeFollowingCursor
import fleet.frontend.ui.following.TreeFollowingExpansions
import fleet.frontend.ui.following.onFollowedImpl
import fleet.frontend.ui.following.onFollowingImpl
import fleet.frontend.ui.layout.defaultTabPlaceholder
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collect
import fleet.kernel.rete.query
import fleet.kernel.saga
import fleet.kernel.withEntities
import fleet.navigation.common.api.ViewTypeId
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService
import fleet.plugins.dotnet.frontend.features.build.actions.buildSolutionAction
import fleet.plugins.dotnet.frontend.features.build.actions.cleanSolutionAction
import fleet.plugins.dotnet.frontend.features.build.actions.rebuildSolutionAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.buildProjectContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.buildSolutionContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.cleanSolutionContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.rebuildSolutionContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.copyFileAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.cutFileAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.deleteContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.deleteProjectContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.getTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.addExistingProjectContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.newFileContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.newProjectAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.newFolderContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.newSolutionFolderContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.pasteFileAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.renameContextAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.solutionViewTreeUndoAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.reloadProjectAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.reloadProjectActionWithDiagnostic
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.runDotnetUnitTestAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.showInSolutionAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.solutionViewAddPackageDependencyAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.solutionViewAddProjectDependencyAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.solutionViewRemovePackageDependencyAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.solutionViewRemoveProjectDependencyAction
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.locateInSolutionView
import fleet.rpc.client.durable
import fleet.util.AtomicRef
import fleet.util.serialization.defaultJson

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import noria.NoriaContext
import noria._lambda
import noria.memo
import noria.model.components.TreePath
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeCursor
import noria.ui.components.tree.treeExpandedItems

/**
 * Local-only setting that defaults to true and is declared for Linux, Windows and macOS.
 */
internal val autoSpawnSolutionViewKey = SettingsKey<Boolean>(
    key = "dotnet.autoSpawnSolutionView",
    defaultValue = true,
    locations = setOf(SettingsLocation.LOCAL),
    operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
)
/**
 * Same scope as the auto-spawn key, but it defaults to false.
 */
internal val autoFocusSolutionViewKey = SettingsKey<Boolean>(
    key = "dotnet.autoFocusSolutionView",
    defaultValue = false,
    locations = setOf(SettingsLocation.LOCAL),
    operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
)

/**
 * Registered in `setupSolutionView` together with the `SolutionViewLocation` serializer, so
 * locations of this view type are serialized with it.
 */
val solutionViewTypeId = ViewTypeId<SolutionViewLocation>("solution")

/**
 * Renders the tree when `solutionViewTree()` yields a root and the placeholder column otherwise.
 * The early return after `doTree` stops both from being drawn.
 */
@Composable
internal fun NoriaContext.solutionView(view: SolutionView) {
    val rootTree = memo {
        solutionViewTree()
    }
    val plugin = localPluginScope.current
    if (rootTree != null) {
        val treeModel = rememberAdvancedTreeModel(view)
        val targetToSelect = view.targetToSelect
        // Restarts whenever `targetToSelect` changes. The parent path is expanded first so that
        // the selected row is visible. The target is then cleared so the same request is not
        // replayed. A null target yields no path, so nothing happens and the field is left as it
        // is.
        launchRestart(targetToSelect) {
            val treePath = getTreePath(targetToSelect) ?: return@launchRestart
            treePath.parentPath?.let { treeModel.expand(it) }
            treeModel.select(treePath)
            plugin.changeAsync {
                view.targetToSelect = null
            }
        }
        // Only while the select-opened-file setting is on. It uses the active tab of the last
        // focused window's last focused panel, and only if that tab is itself focused. Keying
        // `launchRestart` on the file address re-runs the reveal each time a different file gets
        // focus.
        if (querySettingsKey(WorkspaceTreeSettingsKeys.selectOpenedFile)) {
            _lambda {
                val focusedWindow = lastFocusedWindowOrNull() ?: return@_lambda
                val active = (focusedWindow.lastFocusedPanel.active.active as? TabEntity)
                val focusedEditorTab = active?.takeIf { it.isFocused } ?: return@_lambda
                val focus = fileAddress(focusedEditorTab) ?: return@_lambda
                launchRestart(focus) {
                    openSolutionViewFile(rootTree, focus, view)
                }
            }
        }
        // Publish the cursor and the expanded items to followers, keyed by their solution view item keys
        if (hasFollowers()) {
            // The key is null when there is no cursor or the cursor item is not a
            // `SolutionViewTreeItem`. Followers then receive a cursor holding null.
            val cursorKey = treeCursor(treeModel)?.let { (it.item as? SolutionViewTreeItem)?.key }
            val cursor = TreeFollowingCursor(cursorKey?.let { Json.encodeToJsonElement(SolutionViewItemKey.serializer(), it) })
            onFollowedImpl(
                SolutionViewTreeKey.cursorKey,
                { value: TreeFollowingCursor -> defaultJson.encodeToJsonElement(TreeFollowingCursor.serializer(), value) },
                cursor
            )
        }
        if (hasFollowers()) {
            // Only `SolutionViewTreeItem` rows contribute. Each key is JSON-encoded, and `toSet`
            // drops duplicate encodings.
            val expansions = treeExpandedItems(treeModel)
                .mapNotNull { (it.item as? SolutionViewTreeItem)?.key }
                .map { Json.encodeToJsonElement(SolutionViewItemKey.serializer(), it) }
                .toSet()
            onFollowedImpl(
                SolutionViewTreeKey.expansionsKey,
                { value: TreeFollowingExpansions -> defaultJson.encodeToJsonElement(TreeFollowingExpansions.serializer(), value) },
                TreeFollowingExpansions(expansions)
            )
        }

        // Applies cursor and expansion state published by the followed side onto this tree model.
        onFollowingSolutionViewTree(treeModel, view)

        doTree(treeModel, view)
        return
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        noSolutionView()
    }
}

@Composable
internal fun ColumnScope.noSolutionView() {
    // Empty-state placeholder: the header icon, the "Solution" title, themed explanatory text, and
    // a slot holding the no-solution action.
    defaultTabPlaceholder(
        SolutionViewIcons.solutionViewHeader,
        "Solution",
        buildThemedAnnotatedString { noSolutionViewText() }
    ) {
        noSolutionViewAction()
    }
}

// Builds the tree path from the root down to the given node.
private fun getTreePath(targetToSelect: ProjectModelNodeEntity?): TreePath? {
    // Walks parents from the target up to the root, reverses the list, and then folds so each key
    // wraps the path built so far. For C under B under A: the list is A,B,C, giving TreePath(C,
    // TreePath(B, TreePath(A, null))). A null target gives an empty sequence and therefore null.
    return generateSequence(targetToSelect, ProjectModelNodeEntity::findParent)
        .map { it.id }
        .toReversedList()
        .fold<SolutionViewItemKey, TreePath?>(null) { acc, key -> TreePath(key, acc) }
}

/**
 * Both handlers ignore incoming state while `view.renamingItem` is set, so an in-progress rename
 * is not disturbed by remote moves.
 */
@Composable
private fun NoriaContext.onFollowingSolutionViewTree(
    treeModel: TreeModel<SolutionViewTreeItem>,
    view: SolutionView
) {
    // Shared by both handlers to turn a followed JSON key back into a `SolutionViewItemKey`.
    val deserializer: (JsonElement) -> SolutionViewItemKey = { element ->
        defaultJson.decodeFromJsonElement(SolutionViewItemKey.serializer(), element)
    }
    onFollowingImpl(
        SolutionViewTreeKey.expansionsKey,
        { element: JsonElement -> defaultJson.decodeFromJsonElement(TreeFollowingExpansions.serializer(), element) },
    ) { tree: TreeFollowingExpansions ->
        if (view.renamingItem == null) {
            val expansions = tree.expansions.mapNotNull(deserializer)
            // Expansion sync runs in a saga because matching remote expansions may need nodes that
            // this tree model does not have yet.
            localPluginScope.current.saga {
                solutionViewSyncExpansions(
                    dbExpansions = expansions,
                    guestModel = treeModel,
                    view = view
                )
            }
        }
    }
    onFollowingImpl(
        SolutionViewTreeKey.cursorKey,
        { element: JsonElement -> defaultJson.decodeFromJsonElement(TreeFollowingCursor.serializer(), element) },
    ) { cursor: TreeFollowingCursor ->
        if (view.renamingItem == null) {
            val solutionViewTreeItemKey = cursor.cursor?.let(deserializer)
            if (solutionViewTreeItemKey != null) {
                // If the item is already in the model, its own path is expanded and selected at
                // once. Otherwise `solutionViewCursorSaga`, scoped to the view, handles a key that
                // is not yet present.
                val item = treeModel.getTreeItem(solutionViewTreeItemKey)
                if (item != null) {
                    treeModel.expand(treePath(item))
                    treeModel.select(treePath(item))
                } else {
                    localPluginScope.current.saga(view) {
                        solutionViewCursorSaga(solutionViewTreeItemKey, view, treeModel)
                    }
                }
            }
        }
    }
}

/**
 * Returns null when no tree matches `cursor.treeKey` or the tree's owner cannot locate the node
 * key. Otherwise it resolves the node path to a node entity in this view and converts it with
 * `getTreePath`. The work runs inside `withEntities(tree)`.
 */
internal suspend fun queryTreeAndGetTreePath(cursor: SolutionViewItemKey, view: SolutionView): TreePath? {
    val tree = lookupOne(ProjectModelTreeEntity::id, cursor.treeKey) ?: return null
    return withEntities(tree) {
        val nodePath = tree.owner.locateNode(cursor.nodeKey) ?: return@withEntities null
        val node = locateInSolutionView(view, tree, nodePath, false)
        return@withEntities getTreePath(node)
    }
}

fun ContributionScope.setupSolutionView() {
    // Captured once so the `Open` handler below gets the contributor scope rather than whatever
    // receiver is in scope inside the builder.
    val pluginScope = contributorScope
    viewType(solutionViewTypeId, SolutionViewLocation.serializer()) {
        displayName = "Solution"
        icon = SolutionViewIcons.solutionViewHeader
        defaultPosition = ToolPosition.LeftPanelBottom
        navigateAcrossTabGroups = true
        defaultLocation(SolutionViewDefaultLocation)
        // Opening a location is delegated to `openSolutionView` with the captured plugin scope.
        Open { location ->
            openSolutionView(pluginScope, location)
        }
    }
    actions(
        buildSolutionAction(contributorScope),
        rebuildSolutionAction(contributorScope),
        cleanSolutionAction(contributorScope),
        buildProjectContextAction(contributorScope),
        buildSolutionContextAction(contributorScope),
        rebuildSolutionContextAction(contributorScope),
        cleanSolutionContextAction(contributorScope),
        reloadProjectAction(contributorScope),
        reloadProjectActionWithDiagnostic(contributorScope),
        runDotnetUnitTestAction(contributorScope),
        showInSolutionAction(),
        newFileContextAction(contributorScope),
        newFolderContextAction(contributorScope),
        newSolutionFolderContextAction(contributorScope),
        renameContextAction(),
        deleteContextAction(),
        deleteProjectContextAction(),
        cutFileAction,
        copyFileAction,
        pasteFileAction(contributorScope),
        solutionViewTreeUndoAction(true),
        solutionViewTreeUndoAction(false),
        newProjectAction(contributorScope),
        addExistingProjectContextAction(contributorScope),
        solutionViewRemoveProjectDependencyAction(contributorScope),
        solutionViewRemovePackageDependencyAction(contributorScope),
        solutionViewAddProjectDependencyAction(contributorScope),
        solutionViewAddPackageDependencyAction(contributorScope),
        showContextMenuAction(),
    )
    settings {
        solutionViewSettings()
    }
    // The id counter is created once per worker and shared by every service launcher. The
    // placeholder root uses node id -1, and `findNode` maps negative ids to tree id -1, so its key
    // is (-1, -1). It is written before any service is launched.
    worker("SolutionViewFactoryWorker") {
        val id = AtomicRef<Int>(0)
        val placeholderRoot = ProjectModelNode(
            -1,
            SolutionViewNodeDescriptor.SolutionViewRootItem
        )
        change {
            rootNodeChange(placeholderRoot)
        }
        launchOnEachEntity<SolutionViewService> { service ->
            serviceLauncher(service, id)
        }
    }
    worker("SolutionViewAutoSpawn") {
        // Re-runs the auto-spawn collector for results of the auto-spawn query.
        query { solutionViewAutoSpawnQuery() }.collect { solutionViewAutoSpawnCollector() }
    }
    worker("SolutionViewRequestWorker") {
        // One request handler runs for each project model tree entity and is launched per entity.
        launchOnEachEntity<ProjectModelTreeEntity> { treeEntity ->
            requestHandler(treeEntity)
        }
    }
    worker {
        // Publishes the shared layout for `SolutionView` under the same UID.
        publishSharedLayoutWithTheSameUID(SolutionView::class)
    }
}

/**
 * Batch form of `refreshNode`. Each id whose node exists is marked Fetching and kept; missing ids
 * are dropped. Unlike `refreshNode`, the current sync state is not checked. All kept ids go to the
 * owner in one `bulkExpand` call, and each returned parent that still exists is refreshed with its
 * children.
 */
private suspend fun refreshNodes(
    nodeIds: List<Int>,
    treeEntity: ProjectModelTreeEntity,
    request: ProjectModelTreeDelta.RequestExpand
) {
    val nodeIdToRefresh = nodeIds.mapNotNull { nodeId ->
        val node = treeEntity.findNode(nodeId) ?: return@mapNotNull null
        change {
            node.childrenSyncState = ChildrenState.Fetching
        }
        nodeId
    }
    val newChildren = durable {
        treeEntity.owner.bulkExpand(nodeIdToRefresh)
    }
    newChildren.forEach { expandEvent ->
        val parentNode = treeEntity.findNode(expandEvent.parentId) ?: return@forEach
        treeEntity.refresh(parentNode, expandEvent.children)
    }
}

private fun ProjectModelTreeEntity.findNode(nodeId: Int): ProjectModelNodeEntity? {
    // Negative node ids belong to tree id -1 and all others to this tree. For example, node -1
    // gives key (-1, -1) and node 5 in tree 3 gives (3, 5).
    val treeId = if (nodeId < 0) -1 else id
    val nodeKey = SolutionViewItemKey(treeId, nodeId)
    return lookupOne(ProjectModelNodeEntity::id, nodeKey)
}

/**
 * Same key mapping as `findNode`. It returns quietly when the node is missing. Without
 * `forceUpdate`, only NotSynced nodes are fetched, so Fetching or Synced nodes are not requested
 * again. Setting Fetching before the remote call makes later non-forced requests skip while it
 * runs.
 */
internal suspend fun refreshNode(
    nodeId: Int,
    treeEntity: ProjectModelTreeEntity,
    request: ProjectModelTreeDelta.RequestExpand
) {
    val treeId = if (nodeId < 0) -1 else treeEntity.id
    val nodeKey = SolutionViewItemKey(treeId, nodeId)
    val node = lookupOne(ProjectModelNodeEntity::id, nodeKey) ?: return
    if (!request.forceUpdate && node.childrenSyncState != ChildrenState.NotSynced) return
    change {
        node.childrenSyncState = ChildrenState.Fetching
    }
    val newChildren = durable { treeEntity.owner.expand(nodeId) }
    treeEntity.refresh(node, newChildren)
}

/**
 * Reconciles a parent's stored children with a fresh list in three separate changes. Stale
 * children are deleted, then the new list is written by `refreshChildrenChange`, and finally the
 * parent is marked Synced. Solution nodes that are still unsynced also get a non-forced expand
 * request queued on `updates`.
 */
private suspend fun ProjectModelTreeEntity.refresh(
    parent: ProjectModelNodeEntity,
    children: List<ProjectModelNode>,
) {
    // Only the node ids are compared, against `id.nodeKey` of the existing children.
    val newChildNodeId = children.map(ProjectModelNode::id).toSet()
    val oldChildren = lookup(ProjectModelNodeEntity::parent, parent)
    change {
        // Old children whose node key is missing from the new list are deleted first, unless they
        // are being renamed. Children that are still present stay and are updated by
        // refreshChildrenChange.
        oldChildren
            .filter { oldChild -> !oldChild.isRenaming && !newChildNodeId.contains(oldChild.id.nodeKey) }
            .forEach { oldChild -> delete(oldChild) }
    }
    // Captured so that `refreshChildrenChange` is given the tree entity rather than the change
    // block's receiver.
    val treeEntity = this
    change {
        refreshChildrenChange(children, treeEntity, parent)
    }
    children.forEach { newChild ->
        if (newChild.descriptor is SolutionViewNodeDescriptor.SolutionViewSolutionNode) {
            // The lookup uses this tree's own id. A solution child is found only once
            // `refreshChildrenChange` has stored it under that key.
            val node = lookupOne(
                ProjectModelNodeEntity::id,
                SolutionViewItemKey(id, newChild.id)
            )
            // Solution nodes that were never synced get their children requested right away
            if (node?.childrenSyncState == ChildrenState.NotSynced) {
                // The request is not forced, so it only fetches children while the node is still
                // NotSynced when it is handled.
                updates.send(
                    ProjectModelTreeDelta.RequestExpand(
                        listOf(newChild.id),
                        false
                    )
                )
            }
        }
    }
    // Set last, so anything that sees Synced also sees the deletions and the new children written
    // above.
    change {
        parent.childrenSyncState = ChildrenState.Synced
    }
}
