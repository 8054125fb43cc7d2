// Stand-in for the host's RPC results (fleet.api).
package fleet.api

/** The failure of a remote call, with its message. */
class RpcError(override val message: String) : Exception(message)

/** The failure of a remote call's result, or null for a success. */
fun <T> Result<T>.errorOrNull(): RpcError? = exceptionOrNull()?.let { RpcError(it.message ?: "$it") }
