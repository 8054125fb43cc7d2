/*
 * Prints the text of the editor open on a given path, with `<caret>` inserted at the caret's start
 * offset.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import java.nio.file.Path

// What an open editor shows: its document's text with the caret marked.
internal val editorCommands: Map<String, Command> = mapOf(
  "text" to { args ->
    val address = FileAddress.of(Path.of(args.single()))
    val editor = byEntityType(EditorEntity::class).firstOrNull { it.document.fileAddress == address } ?: error("no editor of $address")
    val text = editor.document.text.toString()
    // Without a caret or range the plain text is returned; e.g. text `ab` with the caret at 1
    // gives `a<caret>b`.
    editor.caret?.range?.start?.toInt()?.let { StringBuilder(text).insert(it, "<caret>").toString() } ?: text
  },
)
