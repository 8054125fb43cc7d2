/*
 * Shows a New Project dialog for a solution view item and, on Create, asks the tree's owner to add
 * the project. showNewDotnetProjectDialog stores the item in a dialog entity, then fills the last
 * focused window's overlay. The overlay keeps the name and folder inputs and the chosen template,
 * and deletes the entity when it leaves composition. One list holds a name row, a folder row, a
 * row per template and a Create row; choosing a row moves typing, picks a template or launches
 * createProject. The overlay is cleared only when createProject returns true.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.parent
import fleet.common.fs.doGroupedOperation
import fleet.common.undo.UndoService
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.Overlay
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.user.currentUser
import fleet.kernel.Kernel
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.dotnetProjectTemplates
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewSolutionFolderTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewUndoGroupKey
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getSolutionFilePath
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.getSolutionFolderPath
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.handleProjectModelAnswer
import fleet.util.UID
import fleet.util.enumSetOf
import java.nio.file.Path
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import noria.model.ActionContext
import noria.model.Propagate
import noria.ui.components.LocalInputFocus
import noria.ui.components.TextInputModel
import noria.ui.components.list.InnerList
import noria.ui.components.list.listModel

/**
 * The New Project dialog for the solution of [item] (into its solution folder, if one): choosing the name or
 * folder row makes it the one typed into, choosing a template picks it, Create adds the project.
 */
fun ChangeScope.showNewDotnetProjectDialog(item: SolutionViewTreeItem) {
  // With no solution file path for the item, no dialog is shown.
  val solution = getSolutionFilePath(item) ?: return
  // Only a solution folder item passes its folder path; any other item gives an empty list.
  val solutionFolder = if (item is SolutionViewSolutionFolderTreeItem) getSolutionFolderPath(item) else emptyList()
  val window = lastFocusedWindow()
  val dialog = new(NewDotnetProjectDialogEntity::class) {
    solutionTreeItem = item
    closeOn = enumSetOf(CloseOn.Escape)
    focusPolicy = DialogFocusPolicy.FocusDialog
  }
  window.overlay = Overlay("New Project", ActionContext().put(FleetDataKeys.window, window)) {
    // the dialog lives as long as its overlay
    DisposableEffect(dialog) { onDispose { Kernel.current.changeNow { delete(dialog) } } }
    // The item is read back from the entity rather than from the parameter.
    val item = dialog.solutionTreeItem
    val name = remember { TextInputModel("") }
    // The folder starts as the directory that contains the solution file.
    val folder = remember { TextInputModel(solution.parent().toString()) }
    // The first template starts out chosen; first() throws when there are no templates.
    var template by remember { mutableStateOf(dotnetProjectTemplates.first()) }
    val scope = rememberCoroutineScope()
    val focus = LocalInputFocus.current
    // Typing goes to the name only while no input holds it, so recomposition does not take it back
    // from the folder.
    if (focus.text == null) focus.text = name
    // Rows are plain strings, and the when below tests the three fixed labels before it treats a
    // row as a template.
    val rows = listOf("name", "folder") + dotnetProjectTemplates + "Create"
    // Create reads both inputs when it is chosen, and the coroutine belongs to the overlay's
    // composition; each choice returns Propagate.STOP.
    val model = listModel(rows, { it }, onElementChosen = { (row) ->
      when (row) {
        "name" -> focus.text = name
        "folder" -> focus.text = folder
        "Create" -> scope.launch { if (createProject(item, solution, FileAddress.of(Path.of(folder.text)), name.text, template, solutionFolder)) window.overlay = null }
        else -> template = row
      }
      Propagate.STOP
    }) { row, _ ->
      UiText(when (row) {
        "name" -> "Name: ${name.text}"
        "folder" -> "Folder: ${folder.text}"
        "Create" -> row
        else -> (if (row == template) "(x) " else "( ) ") + row
      })
    }
    Column {
      UiText("New Project")
      InnerList(model, focusable = true)
    }
  }
}

// adds the project as one undoable edit; false (the dialog stays) when the backend refused it
private suspend fun createProject(item: SolutionViewTreeItem, solution: FileAddress, directory: FileAddress, name: String, template: String, solutionFolder: List<String>): Boolean {
  // A tree that no longer exists gives false, so the dialog stays open.
  val tree = lookupOne(ProjectModelTreeEntity::id, item.key.treeKey) ?: return false
  // With no undo service nothing is created and false is returned.
  val undoService = UndoService.service() ?: return false
  var added = false
  withEntities(tree) {
    // Holding the tree's mutex puts this edit in line with every other change that takes the same
    // lock.
    tree.modificationMutex.withLock {
      // A random UID gives each creation its own undo group, labelled with the project name.
      doGroupedOperation(undoService, currentUser(), SolutionViewUndoGroupKey("New project '$name'", UID.random()).toAttributes()) {
        // The backend's answer, as handleProjectModelAnswer reads it, decides the result.
        added = handleProjectModelAnswer(tree.owner.newProject(solution, directory, name, template, solutionFolder))
      }
    }
  }
  return added
}
