package fleet.plugins.dotnet.common.api

/**
 * A diagnostic dump the backend can write; it is asked for by [id].
 */
data class DumpAction(val id: String, val displayName: String)
