// Stand-in for the host's documents (fleet.common.document).
package fleet.common.document

import com.jetbrains.rhizomedb.LegacyEntity

/** The text of a file opened in the host. */
interface DocumentEntity : LegacyEntity
