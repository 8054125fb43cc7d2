// Stand-in for the host's settings registry (fleet.frontend.settings).
package fleet.frontend.settings

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.settings.SettingsKey
import fleet.kernel.plugins.ContributionScope

/** A setting a plug-in offers to the user. */
interface RegisteredSettingEntity : LegacyEntity {
  var key: SettingsKey<*>
}

class SettingsRegistrar internal constructor(private val scope: ContributionScope) {
  fun setting(key: SettingsKey<*>) {
    scope.new(RegisteredSettingEntity::class) { this.key = key }
  }
}

fun ContributionScope.settings(register: SettingsRegistrar.() -> Unit) = SettingsRegistrar(this).register()
