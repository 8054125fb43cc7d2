// Stand-in for the host's documents and editors (fleet.common.document).
package fleet.common.document

import andel.text.Text
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.SourceRange

/** The text of a file opened in the host, and the language the host reads it in. */
interface DocumentEntity : LegacyEntity {
  var text: Text
  var languageId: String?
  var fileAddress: FileAddress
}

/** An editor showing [document], its caret (and selection) at [caret]. */
interface EditorEntity : LegacyEntity {
  var document: DocumentEntity
  var caret: SourceRange?
}

val DocumentEntity.location: Any get() = FileDescriptor(fileAddress)

fun DocumentEntity.location(): Any = location

val DocumentEntity.locationFileAddress: FileAddress? get() = fileAddress
