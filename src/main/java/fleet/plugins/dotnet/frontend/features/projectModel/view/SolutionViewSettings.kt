/*
 * Registers the two solution view settings, auto-focus and auto-spawn, with a SettingsRegistrar
 * through solutionViewSettings.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.frontend.settings.SettingsRegistrar

private object SolutionViewSettings : (SettingsRegistrar) -> Unit {
  override fun invoke(settings: SettingsRegistrar) {
    settings.setting(autoFocusSolutionViewKey)
    settings.setting(autoSpawnSolutionViewKey)
  }
}

internal fun SettingsRegistrar.solutionViewSettings() = SolutionViewSettings(this)
