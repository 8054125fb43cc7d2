package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.errorOrNull
import fleet.api.workspace.document.UndoStep
import fleet.common.document.DocumentEntity
import fleet.common.fs.UndoSessionContext
import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.frontend.user.currentUser
import fleet.frontend.util.ValidationError
import fleet.kernel.change
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.ProjectModelModificationException
import fleet.plugins.dotnet.common.api.ProjectModelOperation
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.common.services.SolutionViewService
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.withLock
import noria.model.ActionContext

/** Names one user edit of the solution view in the undo history; [uid] keeps equal names apart. */
data class SolutionViewUndoGroupKey(val name: String, val uid: UID) {
  fun toAttributes(): Map<String, String> = mapOf("name" to name, "group" to uid.id)
}

/** One edit in progress: the documents it keeps open point to it. */
interface SolutionViewOperationEntity : LegacyEntity

/** Keeps [document] open while the operation [owner] runs. */
interface SolutionViewDocumentRetainerEntity : LegacyEntity {
  var document: DocumentEntity
  var owner: SolutionViewOperationEntity
}

/** A name the backend may be asked for: not empty, no path separators. */
fun validateNewName(newName: String): ValidationError? = when {
  newName.isBlank() -> ValidationError("Name must not be empty")
  newName.any { it == '/' || it == '\\' } -> ValidationError("Name must not contain '/' or '\\'")
  else -> null
}

/** Records the backend's [operation] in the undo group: undo and redo ask the backend to revert or redo it by id. */
fun handleProjectModelOperation(ctx: UndoSessionContext, operation: ProjectModelOperation) {
  // the edits of this start go to the one backend serving the solution trees
  val owner = byEntityType(ProjectModelTreeEntity::class).firstOrNull()?.owner ?: return
  ctx.addStep(UndoStep({ notifyFailure(owner.undo(operation.id)) }, { notifyFailure(owner.redo(operation.id)) }))
}

/** Collects the backend's answer: each success is recorded for undo, each failure shown as an error notification; true without failures. */
suspend fun UndoSessionContext.handleProjectModelAnswer(answer: Flow<Result<ProjectModelOperation>>): Boolean {
  var succeeded = true
  answer.collect { result ->
    result.errorOrNull()?.let { error -> succeeded = false; showProjectModelError(error) } ?: handleProjectModelOperation(this, result.getOrThrow())
  }
  return succeeded
}

@JvmName("handleProjectModelAnswerIn")
suspend fun handleProjectModelAnswer(ctx: UndoSessionContext, answer: Flow<Result<ProjectModelOperation>>) = ctx.handleProjectModelAnswer(answer)

private suspend fun notifyFailure(answer: Flow<Result<ProjectModelOperation>>) =
  answer.collect { result -> result.errorOrNull()?.let { showProjectModelError(it) } }

private suspend fun showProjectModelError(error: Throwable) {
  change { ProjectModelErrorNotification(error as? ProjectModelModificationException ?: ProjectModelModificationException(error.message ?: "$error"))(this) }
}

/** Runs [action] while the open documents of the [items]' files are retained by one operation entity. */
suspend fun <T> withOpenedDocumentsForProjectFiles(items: List<SolutionViewTreeItem>, action: suspend () -> T): T {
  val operation = change { newOperationEntity() }
  try {
    change {
      items.filterIsInstance<SolutionViewTreeItemWithLocation>().forEach { item ->
        lookupOne(DocumentEntity::fileAddress, item.address)?.let { documentRetainerBlock(it, operation)() }
      }
    }
    return action()
  }
  finally {
    change {
      byEntityType(SolutionViewDocumentRetainerEntity::class).filter { it.owner == operation }.forEach(::delete)
      deleteOperationBlock(operation)()
    }
  }
}

internal fun regularDeleteAction(tree: ProjectModelTreeEntity, undoService: UndoService, undoGroupKey: SolutionViewUndoGroupKey, items: List<SolutionViewTreeItemWithDelete>): suspend () -> Unit =
  { regularDelete(tree, undoService, undoGroupKey, items) }

internal fun regularMoveBody(tree: ProjectModelTreeEntity, undoService: UndoService, undoGroupKey: SolutionViewUndoGroupKey, targetItem: SolutionViewTreeItemWithDnD, items: List<SolutionViewTreeItemWithDnD>, cut: Boolean): suspend () -> Unit =
  { regularMoveBlock(tree, undoService, undoGroupKey, targetItem, items, cut) }

internal fun regularMoveTimeoutBody(context: ActionContext, primaryItem: SolutionViewTreeItemWithDnD, targetItem: SolutionViewTreeItemWithDnD): suspend CoroutineScope.() -> Unit =
  { regularMoveSelectPrimary(context, primaryItem, targetItem) }

/** Runs the backend edit [op] of [item] as one undoable group named [title]; the backend's refusal is the error. */
internal suspend fun runSolutionEdit(item: SolutionViewTreeItem, title: String, op: (SolutionViewService) -> Flow<Result<ProjectModelOperation>>): ValidationError? {
  val tree = lookupOne(ProjectModelTreeEntity::id, item.key.treeKey) ?: return ValidationError("Could not locate project model service")
  val undoService = UndoService.service() ?: return ValidationError("Could not locate undo api")
  return withEntities(tree) {
    withOpenedDocumentsForProjectFiles(listOf(item)) {
      tree.modificationMutex.withLock {
        var error: ValidationError? = null
        doGroupedOperation(undoService, currentUser(), SolutionViewUndoGroupKey(title, UID.random()).toAttributes()) {
          op(tree.owner).collect { result ->
            result.errorOrNull()?.let { error = ValidationError(it.message ?: "$it") } ?: handleProjectModelOperation(this, result.getOrThrow())
          }
        }
        error
      }
    }
  }
}

/** A loaded node that is renamed, deleted and moved by the backend: files, folders, projects, solution folders. */
interface SolutionViewEditableTreeItem : SolutionViewTreeItemWithRename, SolutionViewTreeItemWithDelete, SolutionViewTreeItemWithDnD {
  override fun cancelRename(context: ActionContext, newName: String?, broken: Boolean) {}

  override suspend fun afterRename(newName: String, context: ActionContext) {}

  override suspend fun validateName(newName: String): ValidationError? = validateNewName(newName)

  override suspend fun rename(newName: String, context: ActionContext): ValidationError? =
    runSolutionEdit(this, "Rename '$name'") { it.rename(key.nodeKey, newName) }

  // files hold nothing; nothing goes into itself
  override fun accept(item: SolutionViewTreeItemWithDnD): Boolean = this !is SolutionViewProjectFileTreeItem && item.key != key

  override suspend fun moveInside(context: ActionContext, items: List<SolutionViewTreeItemWithDnD>, cut: Boolean) {
    val tree = lookupOne(ProjectModelTreeEntity::id, key.treeKey) ?: return
    val undoService = UndoService.service() ?: return
    val undoGroupKey = SolutionViewUndoGroupKey(if (cut) "Move" else "Copy", UID.random())
    withEntities(tree) {
      if (!cut) withOpenedDocumentsForProjectFiles(listOf(this@SolutionViewEditableTreeItem) + items, regularMoveBody(tree, undoService, undoGroupKey, this@SolutionViewEditableTreeItem, items, false))
      // a refused move never puts the item under the target: nothing to select then
      else try { regularMoveAction(this@SolutionViewEditableTreeItem, items, tree, context, undoService, undoGroupKey, true, items.first())(this) } catch (_: TimeoutCancellationException) {}
    }
  }
}

/** The row of a file or folder being created: naming it creates it, cancelling removes the row. */
class SolutionViewNewItemTreeItem(node: ProjectModelNodeEntity, view: SolutionView, parent: SolutionViewTreeItem?) :
  SolutionViewCommonTreeItem(node, view, parent), SolutionViewTreeItemWithRename {
  override val name: String = ""

  override val isExpandable: Boolean get() = false

  override fun cancelRename(context: ActionContext, newName: String?, broken: Boolean) {
    findPluginScope(DotnetPlugin).changeAsync { delete(node) }
  }

  override suspend fun afterRename(newName: String, context: ActionContext) {}

  override suspend fun validateName(newName: String): ValidationError? = validateNewName(newName)

  override suspend fun rename(newName: String, context: ActionContext): ValidationError? {
    val descriptor = node.node.descriptor as SolutionViewNodeDescriptor.SolutionViewNewItemProjectNode
    return runSolutionEdit(this, "Create '$newName'") { it.createItem(requireNotNull(node.parent).id.nodeKey, newName, descriptor.isFolder, key.nodeKey) }
  }
}
