// Stand-in for the host's code insight protocol (fleet.api.codeinsight): changes of several documents.
package fleet.api.codeinsight

import fleet.api.workspace.document.VersionedOperation
import fleet.util.UID

/** The changes of each document, by the document's uid, applied in order. */
data class GlobalDiff(val documents: Map<UID, List<VersionedOperation>>) {
  companion object {
    fun documentChange(document: UID, operation: VersionedOperation): GlobalDiff = GlobalDiff(mapOf(document to listOf(operation)))
  }
}
