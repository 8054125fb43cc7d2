// Stand-in for the host's settings (fleet.frontend.settings): the settings of each machine the host works on.
package fleet.frontend.settings

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.fs.FsService
import fleet.common.settings.SettingsKey
import fleet.kernel.change

/** The value of the setting [key] in the settings of the machine [hostId]. */
interface HostSettingEntity : LegacyEntity {
  var hostId: String
  var key: String
  var value: Any?
}

/** Adds [value] to the list setting [key] of the machine that [fs] reaches. */
suspend fun <T> appendInHostSettings(key: SettingsKey<List<T>>, fs: FsService, value: T) {
  change {
    val setting = byEntityType(HostSettingEntity::class).firstOrNull { it.hostId == fs.hostId && it.key == key.key } ?: new(HostSettingEntity::class) {
      hostId = fs.hostId
      this.key = key.key
      this.value = key.defaultValue
    }
    @Suppress("UNCHECKED_CAST")
    setting.value = setting.value as List<T> + value
  }
}
