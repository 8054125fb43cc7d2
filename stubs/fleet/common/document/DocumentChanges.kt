// Stand-in for the host's documents (fleet.common.document): changes made for a document's text.
package fleet.common.document

import andel.text.TextOperation
import fleet.api.workspace.document.VersionedOperation
import fleet.util.UID

/** The id that changes of the document name it by. */
val DocumentEntity.uid: UID get() = UID(locationFileAddress.toString())

/** The operation as a change of the document's current text. */
fun TextOperation.toVersioned(document: DocumentEntity): VersionedOperation = VersionedOperation(this, document.text)
