// Stand-in for the host's editor layout (fleet.frontend.editor): editors shown in views, and the status bar items of editors.
package fleet.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.EditorEntity
import fleet.frontend.layout.showView
import fleet.frontend.navigation.editorViewTypeId
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId

/** What an editor view shows: the [editor]. */
interface EditorLayoutEntity : LegacyEntity {
  var editor: EditorEntity
}

/** Shows [editor] in an editor view and makes it the last shown one. */
fun ChangeScope.showEditor(editor: EditorEntity): EditorLayoutEntity =
  (lookupOne(EditorLayoutEntity::editor, editor) ?: new(EditorLayoutEntity::class) { this.editor = editor }).also { showView(editorViewTypeId, it) }

/** A status bar item of editors: [text] for an editor, none when null; clicking it performs [actionId]. */
interface StatusBarExtensionEntity : LegacyEntity {
  var actionId: ActionId
  var text: (EditorEntity) -> String?
}

fun ContributionScope.statusBarExtension(actionId: ActionId, text: (EditorEntity) -> String?) {
  new(StatusBarExtensionEntity::class) {
    this.actionId = actionId
    this.text = text
  }
}
