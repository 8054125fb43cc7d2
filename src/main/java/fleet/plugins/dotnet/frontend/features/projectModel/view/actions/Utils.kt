/*
 * Builds the context-menu item lists for the .NET solution tree and implements the tree operations
 * those menus trigger. Menu builders return small lists that callers concatenate. createNewItem
 * inserts a new node entity in rename mode and uses getTreeItem to resolve its parent tree item.
 * moveNode filters dragged or clipboard items against the target and then moves them
 * asynchronously. getSolutionPath depends on getRootNode to know where to stop walking up the
 * tree.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import androidx.compose.runtime.Composable
import andel.intervals.toReversedList
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.SolutionViewItemKey
import fleet.api.child
import fleet.api.parent
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.api.getOrCreateRunTaskConfiguration
import fleet.compose.theme.components.ActionMenuItem
import fleet.compose.theme.components.MenuItem
import fleet.frontend.LocalPluginScope
import fleet.frontend.clipboard.FileClipboardActions
import fleet.frontend.filetree.WorkspaceTreeActionId
import fleet.frontend.filetree.WorkspaceTreeActionIds
import fleet.frontend.run.api.runConfigNode
import fleet.frontend.ui.components.ActionMenuItem
import fleet.frontend.ui.gotoPanel.collectRevealInActions
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelNodeDescription
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.treePath
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewTreeKeys
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectFileTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewProjectTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewRootTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithDnD
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithLocation
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.toSolutionTreeItem
import fleet.protocol.run.RunTask
import kotlinx.coroutines.launch
import noria.ReadScope
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.ui.components.tree.TreeModel

/**
 * listOfNotNull drops any entry that comes back null, so the menu shows only the actions that
 * resolve in this context.
 */
@Composable
fun ReadScope.newItemsActions(actionContext: ActionContext): List<MenuItem> = listOfNotNull(
    ActionMenuItem(CommonTrigger.NewFile, actionContext),
    ActionMenuItem(CommonTrigger.NewFolder, actionContext)
)

@Composable
fun ReadScope.showActions(actionContext: ActionContext): List<MenuItem> {
    // Groups every reveal-in action except Show in Solution under "Open In". Each triple's third
    // element is passed on as the presentation, so each entry keeps its own label.
    return listOf(
        MenuItem.Group(
            "Open In",
            *collectRevealInActions(actionContext)
                .filter { it.first.identifier != DotnetActionId.ShowInSolution.id }
                .map { (action, _, presentation) -> ActionMenuItem(action, actionContext, presentation) }
                .toTypedArray()
        )
    )
}

@Composable
fun ReadScope.modificationsActions(actionContext: ActionContext): List<MenuItem> = listOfNotNull(
    ActionMenuItem(WorkspaceTreeActionIds.InitRename.id, actionContext),
    ActionMenuItem(WorkspaceTreeActionId.DeleteFileOrFolder.id, actionContext),
)

@Composable
fun ReadScope.editActions(actionContext: ActionContext): List<MenuItem> {
    // The composition local must be read here during composition, because pasteFileAction needs
    // the plugin scope and cannot read it later.
    val pluginScope = LocalPluginScope.current
    // Resulting order is cut, copy, copy path, copy relative path, then paste.
    return listOfNotNull(
        ActionMenuItem(cutFileAction, actionContext),
        ActionMenuItem(copyFileAction, actionContext),
    ) + pathActions(actionContext) + listOfNotNull(
        ActionMenuItem(pasteFileAction(pluginScope), actionContext),
    )
}

@Composable
fun ReadScope.pathActions(actionContext: ActionContext): List<MenuItem> = listOfNotNull(
    ActionMenuItem(FileClipboardActions.CopyPath.id, actionContext),
    ActionMenuItem(FileClipboardActions.CopyRelativePath.id, actionContext)
)

/**
 * Returns silently if either the tree entity or the node entity for the item's key is missing.
 * Otherwise it inserts a node in renaming mode, selects it and opens the rename editor on it.
 */
suspend fun createNewItem(solutionViewTreeItem: SolutionViewTreeItemWithLocation, treeModel: TreeModel<SolutionViewTreeItem>, isFolder: Boolean) {
    val treeEntity =
        lookupOne(ProjectModelTreeEntity::id, solutionViewTreeItem.key.treeKey) ?: return
    val node = lookupOne(ProjectModelNodeEntity::id, solutionViewTreeItem.key) ?: return
    withEntities(treeEntity) {
        val model = treeEntity.owner
        // The same id is used for the entity key and for the ProjectModelNode, so the two stay
        // matched.
        val nextId = model.getNextId()

        val newNode = change {
            val key = SolutionViewItemKey(treeEntity.id, nextId)
            val emptyNodeDescription = ProjectModelNodeDescription("", null, "", false, 0)
            // Project and project file items place the new item next to their file
            val parentPath = if (solutionViewTreeItem is SolutionViewProjectTreeItem ||
                solutionViewTreeItem is SolutionViewProjectFileTreeItem
            )
                // Throws if a project or project-file address has no parent directory.
                requireNotNull(solutionViewTreeItem.address.parent())
            else solutionViewTreeItem.address

            new(ProjectModelNodeEntity::class) {
                // A project file gets the new item as a sibling under its own parent. Every other
                // item, including a project, gets it as a child. For a project, the file-system
                // location is still its file's directory, taken from parentPath.
                this.parent = if (solutionViewTreeItem is SolutionViewProjectFileTreeItem) node.parent else node
                this.id = key
                this.tree = treeEntity
                this.isRenaming = true
                // Marked NotSynced, so its children are not treated as loaded.
                this.childrenSyncState = ChildrenState.NotSynced
                // The address is a child of parentPath, so the new node is located in that
                // directory until the rename gives it a real name.
                this.node = ProjectModelNode(
                    nextId,
                    SolutionViewNodeDescriptor.SolutionViewNewItemProjectNode(
                        emptyNodeDescription,
                        isFolder,
                        parentPath.child("FAKE.txt")
                    )
                )
            }
        }

        val treeView = solutionViewTreeItem.view

        // The parent was set in the change above, so requireNotNull only fails if that entity lost
        // its parent. The cast throws if the produced item type does not support renaming.
        val solutionTreeItem = newNode.toSolutionTreeItem(
            treeView,
            treeModel.getTreeItem(
                requireNotNull(newNode.parent).id
            )
        ) as SolutionViewTreeItemWithRename

        // Selecting first makes the row the rename editor attaches to the selected one.
        treeModel.select(solutionTreeItem.treePath())

        withEntities(solutionViewTreeItem.view) {
            change {
                solutionViewTreeItem.view.startRenaming(this, solutionTreeItem)
            }
        }
    }
}

/**
 * Ids that resolve to no tree item, or whose items the target rejects, are dropped silently. The
 * function returns before any move runs.
 */
fun moveNode(
    context: ActionContext,
    nodeIdsToCut: List<SolutionViewItemKey>,
    nodeIdsToPaste: List<SolutionViewItemKey>,
    targetNode: SolutionViewTreeItemWithDnD,
    pluginScope: PluginScope
) {
    // Throws if the action context carries no tree model.
    val treeModel = context[SolutionViewTreeKeys.treeModel]!!
    val itemsToCut = nodeIdsToCut.mapNotNull { treeModel.getTreeItem(it) }
        .filter { it is SolutionViewTreeItemWithDnD && targetNode.accept(it) }
        .filterIsInstance<SolutionViewTreeItemWithDnD>()

    val itemsToPaste = nodeIdsToPaste.mapNotNull { treeModel.getTreeItem(it) }
        .filter { it is SolutionViewTreeItemWithDnD && targetNode.accept(it) }
        .filterIsInstance<SolutionViewTreeItemWithDnD>()

    // Cut items are moved with the flag true, then copied items with false, one after the other in
    // the same coroutine.
    pluginScope.launch {
        if (itemsToCut.isNotEmpty()) targetNode.moveInside(context, itemsToCut, true)

        if (itemsToPaste.isNotEmpty()) targetNode.moveInside(context, itemsToPaste, false)
    }
}

/**
 * Returns null when no node entity has this id. Otherwise it rebuilds the whole parent chain of
 * tree items.
 */
fun TreeModel<SolutionViewTreeItem>.getTreeItem(id: SolutionViewItemKey): SolutionViewTreeItem? {
    val nodeEntity = lookupOne(ProjectModelNodeEntity::id, id) ?: return null
    // The view is taken from the root item, so every rebuilt item shares the tree's view.
    val view = root.item.view
    // Build tree items from the topmost ancestor down to the node
    return generateSequence(nodeEntity) { it.parent }.toReversedList()
        .fold<ProjectModelNodeEntity, SolutionViewTreeItem?>(null) { acc, element ->
            element.toSolutionTreeItem(view, acc)
        }
}

/**
 * Looks up or creates a run configuration for this task, using root for both root arguments, then
 * runs it.
 */
suspend fun RunTask.executeInTerminal(root: SharedProjectRootEntity) {
    val runTaskConfiguration = getOrCreateRunTaskConfiguration(this, root, root)
    runConfigNode(runTaskConfiguration)
}

/**
 * Both functions compile to static methods taking a RunTask and a root, so one needs a different
 * JVM name to avoid a signature clash.
 */
@JvmName("executeTaskInTerminal")
suspend fun executeInTerminal(runTask: RunTask, root: SharedProjectRootEntity) = runTask.executeInTerminal(root)

/**
 * Walks parents until it reaches a solution or root item. If neither exists, it returns the
 * topmost ancestor.
 */
fun getRootNode(item: SolutionViewTreeItem): SolutionViewTreeItem {
    var rootTreeItem: SolutionViewTreeItem = item
    while (true) {
        when {
            rootTreeItem is SolutionViewSolutionTreeItem -> break
            rootTreeItem is SolutionViewRootTreeItem -> break
            else -> rootTreeItem = rootTreeItem.parent ?: break
        }
    }

    return rootTreeItem
}

/**
 * Collects names from the item up to the root, excluding the root, then reverses and joins them
 * with backslashes. Example: File.cs under folder Src under project App gives "App\Src\File.cs".
 * If the item is itself the root, the result is an empty string.
 */
fun getSolutionPath(item: SolutionViewTreeItem): String {
    val rootNode = getRootNode(item)
    val stack = mutableListOf<String>()
    var current: SolutionViewTreeItem? = item
    while (current != null && current != rootNode) {
        stack.add(current.name)
        current = current.parent
    }
    stack.reverse()
    return stack.joinToString("\\")
}
