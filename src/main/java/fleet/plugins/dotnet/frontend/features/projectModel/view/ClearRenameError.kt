/*
 * A state update that discards any previous validation error, leaving the rename field with none.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.util.ValidationError

internal object ClearRenameError : (ValidationError?) -> ValidationError? {
  override fun invoke(previous: ValidationError?): ValidationError? {
    return null
  }
}
