// Stand-in for the host's settings (fleet.common.settings).
package fleet.common.settings

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.Os

/** Where a setting is kept: with the user (local) or with the workspace. */
enum class SettingsLocation { LOCAL, WORKSPACE }

/** A setting, read by [key]; [defaultValue] while nobody set it; kept in [locations], offered on [operatingSystems]. */
class SettingsKey<T>(
  val key: String,
  val defaultValue: T,
  val locations: Set<SettingsLocation> = SettingsLocation.entries.toSet(),
  val operatingSystems: Set<Os> = Os.entries.toSet(),
)

/** A value the user set for the setting [key]. */
interface SettingValueEntity : LegacyEntity {
  var key: String
  var value: Any?
}

/** The setting's value: the one set, else its default. */
@Suppress("UNCHECKED_CAST")
fun <T> querySettingsKey(key: SettingsKey<T>): T = lookupOne(SettingValueEntity::key, key.key)?.let { it.value as T } ?: key.defaultValue

fun <T> ChangeScope.setSettingsKey(key: SettingsKey<T>, value: T) {
  (lookupOne(SettingValueEntity::key, key.key) ?: new(SettingValueEntity::class) { this.key = key.key }).value = value
}
