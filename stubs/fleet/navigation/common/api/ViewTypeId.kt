// Stand-in for the host's view types (fleet.navigation.common.api).
package fleet.navigation.common.api

import kotlinx.serialization.Serializable

/** A kind of view: the editor, the solution view, ... */
@Serializable
data class ViewTypeId(val id: String)
