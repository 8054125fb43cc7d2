// Stand-in for the host's files tree (fleet.frontend.filetree): its tab, its "Open In" entry and settings.
package fleet.frontend.filetree

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.settings.SettingsKey
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.ui.gotoPanel.revealInTrigger
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate

/** The tab of the workspace's files tree, its cursor on [cursor]. */
interface WorkspaceTreeTabEntity : LegacyEntity {
  var cursor: FileAddress
}

/** The files tree's "Open In" entry: it puts the tree's cursor on the context's file. */
fun ContributionScope.revealInFilesAction() = actions(Action(
  id = ActionId("reveal-in-files"),
  requires = setOf(FleetDataKeys.files),
  presentation = ActionPresentation("Files"),
  triggers = setOf(revealInTrigger),
  condition = { context, presentation -> presentation.takeIf { context[FleetDataKeys.files]!!.isNotEmpty() } },
) { context ->
  val file = context[FleetDataKeys.files]!!.first().fileAddress
  launch { change { byEntityType(WorkspaceTreeTabEntity::class).firstOrNull()?.let { it.cursor = file } ?: new(WorkspaceTreeTabEntity::class) { cursor = file } } }
  Propagate.STOP
})

object WorkspaceTreeSettingsKeys {
  enum class ClickMode { singleClick, doubleClick }

  /** Whether the tree puts its cursor on the file opened in the editor. */
  val selectOpenedFile = SettingsKey("workspaceTree.selectOpenedFile", false)
  val openFileMode = SettingsKey("workspaceTree.openFileMode", ClickMode.doubleClick)
}

/** The files tree's actions that other trees offer too. */
enum class WorkspaceTreeActionId(id: String) {
  DeleteFileOrFolder("delete-file-or-folder");

  val id: ActionId = ActionId(id)
}

enum class WorkspaceTreeActionIds(id: String) {
  InitRename("initiate-renaming");

  val id: ActionId = ActionId(id)
}
