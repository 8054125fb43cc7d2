// Stand-in for the host's document locations (fleet.api).
package fleet.api

import kotlinx.serialization.Serializable

/** The location of a document read from the file at [address]. */
@Serializable
data class FileDescriptor(val address: FileAddress)
