// Stand-in for the host's view type ids (fleet.navigation.common.api).
package fleet.navigation.common.api

/** Names a kind of view whose locations are [L]. */
data class ViewTypeId<L>(val id: String)
