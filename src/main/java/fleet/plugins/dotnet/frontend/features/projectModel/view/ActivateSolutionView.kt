/*
 * Opens the solution view in the last focused window when activation is requested. Its tab goes
 * right after a workspace file-tree tab that has a view entity, or at the head if there is none,
 * and it takes focus only if a setting allows.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.settings.querySettingsKey
import fleet.frontend.filetree.WorkspaceTreeTabEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabTargetPosition
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.activateSolutionView(activate: Boolean) {
  if (!activate) return
  val shouldFocusTab = querySettingsKey(autoFocusSolutionViewKey)

  // Picks the first file-tree tab that a view entity links to through userEntity; tabs without
  // such a view are skipped.
  val filesTab = byEntityType<WorkspaceTreeTabEntity>().firstNotNullOfOrNull { lookupOne(ViewEntity::userEntity, it) }
  val newTabPosition = if (filesTab != null) {
    TabTargetPosition.After(filesTab)
  }
  else {
    TabTargetPosition.Head
  }

  navigate(
    solutionViewTypeId, SolutionViewLocation.None, ShowOpts(
    inOpenedViewOrScheduled = true,
    focus = shouldFocusTab,
    newTabPosition = newTabPosition,
    window = lastFocusedWindow(),
  )
  )
}
