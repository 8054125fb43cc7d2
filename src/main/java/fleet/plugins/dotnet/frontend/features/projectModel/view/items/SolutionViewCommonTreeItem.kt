/*
 * Turns the backend's project model node entities into solution view tree items. Each node's
 * descriptor picks the item class in toSolutionTreeItem and also sets the item's name, icon and
 * whether it can expand. Children are read from the entity database, ordered by the order in their
 * description and wrapped as TreeItems with their own renderer. Expanding a node whose children
 * were never synced sends a RequestExpand delta so the backend loads them. Subclasses add a file
 * address, the solution label or opening in an editor, and the helpers at the end walk parent
 * links to find a row's solution file or solution folder path.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.SolutionViewItemKey
import fleet.api.parent
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.kernel.plugins.findPluginScope
import fleet.plugins.dotnet.common.api.ProjectModelNodeDescription
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor.*
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewIcons
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewItemRenderer
import fleet.plugins.dotnet.frontend.features.projectModel.view.TreeItemChildren
import fleet.plugins.dotnet.frontend.features.projectModel.view.TreeItemExpand
import fleet.plugins.dotnet.frontend.features.projectModel.view.TreeItemParentSelector
import fleet.plugins.dotnet.frontend.features.projectModel.view.existingChildrenParentProperty
import java.nio.file.Files
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

/** The key of the root node, which every tree's solutions hang under. */
internal val solutionViewRootKey = SolutionViewItemKey(-1, -1)

/** What the backend tells of the node; the root has no description. */
val SolutionViewNodeDescriptor.description: ProjectModelNodeDescription?
  get() = when (this) {
    // With no else branch this expression compiles only while it covers every descriptor kind, so
    // a new kind must be added here; only the root yields no description.
    SolutionViewRootItem -> null
    is SolutionViewSolutionNode -> description
    is SolutionViewSolutionFolderNode -> description
    is SolutionViewSolutionItemNode -> description
    is SolutionViewProjectNode -> description
    is SolutionViewProjectFolderNode -> description
    is SolutionViewProjectFileNode -> description
    is SolutionViewDependenciesNode -> description
    is SolutionViewPackageReferenceNode -> description
    is SolutionViewProjectReferenceNode -> description
    is SolutionViewNewItemProjectNode -> description
    is SolutionViewNewSolutionFolderNode -> description
  }

/**
 * An item of the loaded [node]: its name, icon and children come from the node as the backend described it.
 */
open class SolutionViewCommonTreeItem(
  val node: ProjectModelNodeEntity,
  override val view: SolutionView,
  override val parent: SolutionViewTreeItem?,
) : SolutionViewTreeItem {
  /**
   * The key is the node entity's id, so a row's identity, and the treeKey and nodeKey that edits
   * use, come from the backend node.
   */
  override val key: SolutionViewItemKey = node.id

  /**
   * This is read through the entity on each access, so it reflects the node's latest description.
   */
  val description: ProjectModelNodeDescription? get() = node.node.descriptor.description

  /**
   * A node without a description, such as the root, shows an empty name.
   */
  override open val name: String get() = description?.name.orEmpty()

  override val text: String get() = name

  /**
   * Files, solution items, package and project references and new-item rows are leaves; every
   * other kind, including the root and Dependencies, can expand.
   */
  override open val isExpandable: Boolean
    get() = when (node.node.descriptor) {
      is SolutionViewProjectFileNode, is SolutionViewSolutionItemNode, is SolutionViewPackageReferenceNode,
      is SolutionViewProjectReferenceNode, is SolutionViewNewItemProjectNode -> false
      else -> true
    }

  /** The icon of the item named [newName] (a file's icon follows its extension). */
  open fun calculateIcon(newName: String): ThemeKey<String> = when (node.node.descriptor) {
    is SolutionViewSolutionNode -> SolutionViewIcons.solution
    is SolutionViewSolutionFolderNode, is SolutionViewNewSolutionFolderNode -> SolutionViewIcons.solutionFolder
    is SolutionViewProjectNode -> SolutionViewIcons.project
    is SolutionViewProjectFolderNode -> SolutionViewIcons.folder
    is SolutionViewDependenciesNode -> SolutionViewIcons.dependencies
    is SolutionViewPackageReferenceNode -> SolutionViewIcons.packageReference
    is SolutionViewProjectReferenceNode -> SolutionViewIcons.projectReference
    else -> if (newName.endsWith(".cs")) SolutionViewIcons.csharpFile else SolutionViewIcons.file
  }

  /**
   * isSingleRoot is true only when the loaded root has exactly one child, and false when the root
   * is not loaded; every child row's renderer receives it.
   */
  override fun children(): List<TreeItem<SolutionViewTreeItem>> {
    val isSingleRoot = lookupOne(ProjectModelNodeEntity::id, solutionViewRootKey)?.let { lookup(ProjectModelNodeEntity::parent, it).size == 1 } ?: false
    // Children without an order sort as 0; sortedBy is stable, so rows with equal order keep the
    // lookup's order.
    return lookup(existingChildrenParentProperty, node).sortedBy { it.node.descriptor.description?.order ?: 0 }.map { child ->
      val item = child.toSolutionTreeItem(view, this)
      // A row is marked as a leaf exactly when its item cannot expand.
      TreeItem(item, item.key, !item.isExpandable, TreeItemChildren(item), TreeItemExpand(item), SolutionViewItemRenderer(item, isSingleRoot))
    }
  }

  override fun expand() {
    // Only a NotSynced node asks the backend; any other state returns here, so expanding the node
    // again does not send the request again.
    if (node.childrenSyncState != ChildrenState.NotSynced) return
    // the root is shared: every tree loads its solutions under it
    (node.tree?.let(::listOf) ?: byEntityType(ProjectModelTreeEntity::class)).forEach {
      // trySend does not suspend: if the channel cannot take the delta at that moment, the request
      // is not sent.
      it.updates.trySend(ProjectModelTreeDelta.RequestExpand(listOf(key.nodeKey), false))
    }
  }

  @Composable
  override fun NoriaContext.render(path: TreePath, opts: TreeItemOpts, colors: ItemCellColors) {
    Row(Modifier.fillMaxWidth().background(colors.background).padding(2.dp), verticalAlignment = Alignment.CenterVertically) {
      // The icon follows the current name, so a file named Program.cs gets the C# icon.
      Icon(calculateIcon(name), Modifier.padding(end = 4.dp))
      UiText(text, colors.text)
      // A non-empty note follows the name after two spaces, in the secondary text colour.
      description?.note?.takeIf { it.isNotEmpty() }?.let { UiText("  $it", colors.secondaryText) }
    }
  }

  /**
   * Selecting or confirming a plain row does nothing; only file rows override these to open an
   * editor.
   */
  override suspend fun select(context: ActionContext) {}

  override fun confirm(context: ActionContext) {}
}

/**
 * The root row never has a parent.
 */
class SolutionViewRootTreeItem(node: ProjectModelNodeEntity, view: SolutionView) : SolutionViewCommonTreeItem(node, view, null)

class SolutionViewSolutionTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewTreeItemWithLocation {
  /**
   * requireNotNull throws when the backend sent no location for this solution.
   */
  override val address: FileAddress get() = requireNotNull(description?.location)

  /**
   * Only the displayed text gets the label: a solution named App shows as Solution 'App', while
   * name stays App.
   */
  override val text: String get() = "Solution '$name'"
}

/**
 * Solution folders can be renamed, deleted and moved, but they have no file address.
 */
class SolutionViewSolutionFolderTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewEditableTreeItem

class SolutionViewProjectTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewTreeItemWithLocation, SolutionViewEditableTreeItem {
  override val address: FileAddress get() = requireNotNull(description?.location)
}

class SolutionViewProjectFolderTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewTreeItemWithLocation, SolutionViewEditableTreeItem {
  override val address: FileAddress get() = requireNotNull(description?.location)
}

/** A file of a project, or a solution item: confirming it opens it in an editor. */
class SolutionViewProjectFileTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewTreeItemWithLocation, SolutionViewEditableTreeItem {
  override val address: FileAddress get() = requireNotNull(description?.location)

  /**
   * Selecting a file row opens it in an editor.
   */
  override suspend fun select(context: ActionContext) {
    navigate(address, null, ShowOpts())
  }

  override fun confirm(context: ActionContext) {
    // confirm cannot suspend, so it launches the editor opening in the plugin's scope.
    findPluginScope(DotnetPlugin).launch { select(context) }
  }
}

/** The item of this node in [view], under [parent]: its class tells its kind. */
fun ProjectModelNodeEntity.toSolutionTreeItem(view: SolutionView, parent: SolutionViewTreeItem?): SolutionViewTreeItem =
  when (node.descriptor) {
    // The root item takes no parent; descriptors without a case of their own, such as Dependencies
    // and reference rows, fall through to plain common items.
    SolutionViewRootItem -> SolutionViewRootTreeItem(this, view)
    is SolutionViewSolutionNode -> SolutionViewSolutionTreeItem(this, view, parent)
    is SolutionViewSolutionFolderNode -> SolutionViewSolutionFolderTreeItem(this, view, parent)
    is SolutionViewProjectNode -> SolutionViewProjectTreeItem(this, view, parent)
    is SolutionViewProjectFolderNode -> SolutionViewProjectFolderTreeItem(this, view, parent)
    is SolutionViewProjectFileNode, is SolutionViewSolutionItemNode -> SolutionViewProjectFileTreeItem(this, view, parent)
    is SolutionViewNewItemProjectNode -> SolutionViewNewItemTreeItem(this, view, parent)
    is SolutionViewNewSolutionFolderNode -> SolutionViewNewSolutionFolderTreeItem(this, view, parent)
    else -> SolutionViewCommonTreeItem(this, view, parent)
  }

/** The `.sln` file of the solution the item belongs to, or null above the solutions. */
fun getSolutionFilePath(item: SolutionViewTreeItem): FileAddress? =
  generateSequence(item, TreeItemParentSelector).filterIsInstance<SolutionViewSolutionTreeItem>().firstOrNull()?.address

/** The names of the solution folder and the solution folders above it, from the top. */
fun getSolutionFolderPath(item: SolutionViewSolutionFolderTreeItem): List<String> =
  generateSequence<SolutionViewTreeItem>(item, TreeItemParentSelector).takeWhile { it is SolutionViewSolutionFolderTreeItem }.map { it.name }.toList().asReversed()

/** The folder itself, or the folder holding the file. */
fun getDirectory(address: FileAddress): FileAddress =
  if (Files.isDirectory(address.toNioPath())) address else address.parent() ?: address
