/*
 * Feeds each settled (text, flag) pair to validateRename, which writes the outcome into the shared
 * error cell.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.util.ValidationError
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import noria.StateCell

internal suspend fun observeRenameValidation(validationText: MutableStateFlow<Pair<String, Boolean>?>, errorState: StateCell<ValidationError?>, solutionViewTreeItem: SolutionViewTreeItemWithRename) {
  // Null entries are skipped. The 50 ms debounce means fast typing validates only the final text.
  // collectLatest cancels a validation still running when a newer value arrives.
  validationText
    .debounce(50)
    .filterNotNull()
    .collectLatest { validateRename(errorState, solutionViewTreeItem, it) }
}
