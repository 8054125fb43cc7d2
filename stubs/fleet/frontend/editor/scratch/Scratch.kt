// Stand-in for the host's scratch files (fleet.frontend.editor.scratch).
package fleet.frontend.editor.scratch

import andel.text.Text
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.showEditor
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import java.nio.file.Files

/** Writes [text] to a new scratch file (in the temporary folder) and shows it in an editor. */
suspend fun openScratchEditor(text: String, opts: ShowOpts): EditorEntity {
  val file = Files.writeString(Files.createTempFile("scratch", ".txt"), text)
  return change {
    val document = new(DocumentEntity::class) {
      this.text = Text(text)
      fileAddress = FileAddress.of(file)
    }
    new(EditorEntity::class) { this.document = document }.also { showEditor(it) }
  }
}
