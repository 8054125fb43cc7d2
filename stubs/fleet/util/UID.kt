// Stand-in for the host's utilities (fleet.util).
package fleet.util

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}
