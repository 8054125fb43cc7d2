// Stand-in for the host's navigation: opening files (fleet.frontend.navigation).
package fleet.frontend.navigation

import andel.text.Text
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.lang.languageOfFile
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import java.nio.file.Files

/** Opens [file] in an editor (the one showing it already, if any); [selection] and [opts] are not used here. */
suspend fun navigate(file: FileAddress, selection: Any?, opts: ShowOpts): EditorEntity = change {
  val document = lookup(DocumentEntity::fileAddress, file).firstOrNull() ?: new(DocumentEntity::class) {
    text = Text(Files.readString(file.toNioPath()))
    languageId = languageOfFile(file.toString())
    fileAddress = file
  }
  lookup(EditorEntity::document, document).firstOrNull() ?: new(EditorEntity::class) { this.document = document }
}
