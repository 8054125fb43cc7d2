// Stand-in for the host's editor settings (fleet.frontend.editor).
package fleet.frontend.editor

import fleet.common.settings.SettingsKey

object EditorSettingsKeys {
  /** Whether a file opened by a single click shows in a preview tab. */
  val previewTab = SettingsKey("editor.previewTab", true)
}
