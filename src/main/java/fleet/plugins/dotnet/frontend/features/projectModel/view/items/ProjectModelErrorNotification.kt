/*
 * Turns a failed project model modification into an error notification, built inside a change
 * scope when the wrapper is invoked.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.createErrorNotification
import fleet.plugins.dotnet.common.api.ProjectModelModificationException

internal class ProjectModelErrorNotification(private val error: ProjectModelModificationException) : (ChangeScope) -> NotificationEntity {
  override fun invoke(change: ChangeScope): NotificationEntity {
    // The notification text is the exception's message.
    return change.createErrorNotification(
      error.message
    )
  }
}
