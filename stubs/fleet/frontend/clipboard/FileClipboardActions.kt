// Stand-in for the host's clipboard actions on files (fleet.frontend.clipboard).
package fleet.frontend.clipboard

import noria.model.ActionId

enum class FileClipboardActions(id: String) {
  CopyPath("copy-path"),
  CopyRelativePath("copy-relative-path");

  val id: ActionId = ActionId(id)
}
