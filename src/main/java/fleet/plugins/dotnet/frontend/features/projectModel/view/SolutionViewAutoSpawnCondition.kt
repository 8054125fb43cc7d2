/*
 * Reports whether the solution view may open automatically: the auto-spawn setting must be on, a
 * current workspace must have smart mode enabled, and some solution file must have an active root.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.byEntityType
import fleet.common.currentWorkspace
import fleet.common.fs.isActive
import fleet.common.settings.querySettingsKey
import fleet.plugins.dotnet.common.entities.SolutionFileEntity

internal object SolutionViewAutoSpawnCondition : () -> Boolean {
  override fun invoke(): Boolean {
    val autoSpawnEnabled = querySettingsKey(autoSpawnSolutionViewKey)
    if (!autoSpawnEnabled) return false
    val workspace = currentWorkspace() ?: return false
    if (!workspace.smartModeEnabled) return false
    return byEntityType<SolutionFileEntity>().any { it.root.isActive }
  }
}
