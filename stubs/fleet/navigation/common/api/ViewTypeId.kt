// Stand-in for the host's view types (fleet.navigation.common.api).
package fleet.navigation.common.api

import kotlinx.serialization.Serializable

/** A kind of view (the editor, the solution view, ...) whose locations are [L]. */
@Serializable
data class ViewTypeId<L>(val id: String)
