/*
 * Validates a proposed name against the tree item and stores the outcome in the error cell.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.util.ValidationError
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItemWithRename
import noria.StateCell

internal suspend fun validateRename(errorState: StateCell<ValidationError?>,
                                   solutionViewTreeItem: SolutionViewTreeItemWithRename,
                                   pair: Pair<String, Boolean>) {
  val (newName, isInitial) = pair
  // An empty name with isInitial set clears the error without validating. An empty name without
  // the flag is still validated.
  if (newName.isEmpty() && isInitial) {
    errorState.update(ClearRenameError)
    return
  }

  val result = solutionViewTreeItem.validateName(newName)
  // A null result clears the error.
  errorState.update(SetRenameError(result = result?.data))
}
