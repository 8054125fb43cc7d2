// Stand-in for the host's clipboard actions on files (fleet.frontend.clipboard).
package fleet.frontend.clipboard

import fleet.api.FileAddress
import fleet.api.startsWith
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.builtins.serializer
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.windowManagement.api.Clipboard
import noria.windowManagement.extensions.SerializableClipboardFormat

enum class FileClipboardActions(id: String) {
  CopyPath("copy-path"),
  CopyRelativePath("copy-relative-path");

  val id: ActionId = ActionId(id)
}

/** Plain text in the clipboard, as the copied paths are. */
val clipboardText = SerializableClipboardFormat("text/plain", String.serializer())

// copies the paths of the context's files, one a line, as [path] writes them
private fun copyPathAction(id: FileClipboardActions, title: String, path: (FileAddress) -> String) = Action(
  id = id.id,
  requires = setOf(FleetDataKeys.files),
  presentation = ActionPresentation(title),
  condition = { context, presentation -> presentation.takeIf { context[FleetDataKeys.files]!!.isNotEmpty() } },
) { context ->
  Clipboard.write(clipboardText, context[FleetDataKeys.files]!!.joinToString("\n") { path(it.fileAddress) })
  Propagate.STOP
}

/** The host's Copy Path (absolute) and Copy Relative Path (to the workspace root that holds the file). */
fun ContributionScope.fileClipboardActions() = actions(
  copyPathAction(FileClipboardActions.CopyPath, "Copy Path") { it.toString() },
  copyPathAction(FileClipboardActions.CopyRelativePath, "Copy Relative Path") { file ->
    SharedWorkspaceRootEntity.all().firstOrNull { file.startsWith(it.dirAddress) }
      ?.let { it.dirAddress.toNioPath().relativize(file.toNioPath()).toString() } ?: file.toString()
  },
)
