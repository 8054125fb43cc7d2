/*
 * Replaces the previous error with one holding the given message, or clears it when the message is
 * null.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.util.ValidationError

internal class SetRenameError(private val result: String?) : (ValidationError?) -> ValidationError? {

  override fun invoke(previous: ValidationError?): ValidationError? {
    return result?.let { ValidationError(data = it) }
  }

}
