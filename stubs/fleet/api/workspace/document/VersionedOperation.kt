// Stand-in for the host's document changes (fleet.api.workspace.document).
package fleet.api.workspace.document

import andel.text.Text
import andel.text.TextOperation

/** A change made for the text [base]; it applies only while the document still holds that text. */
data class VersionedOperation(val operation: TextOperation, val base: Text)
