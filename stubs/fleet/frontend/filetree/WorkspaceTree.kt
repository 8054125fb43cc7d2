// Stand-in for the host's files tree (fleet.frontend.filetree): its tab and settings.
package fleet.frontend.filetree

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.settings.SettingsKey
import noria.model.ActionId

/** The tab of the workspace's files tree. */
interface WorkspaceTreeTabEntity : LegacyEntity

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
