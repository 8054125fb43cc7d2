// Stand-in for the host's notifications (fleet.frontend.notifications).
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity

/** A notification the host shows: an error or information [text]. */
interface NotificationEntity : LegacyEntity {
  var text: String
  var isError: Boolean
}

fun ChangeScope.createErrorNotification(message: String?): NotificationEntity = new(NotificationEntity::class) {
  text = message ?: "Error"
  isError = true
}
