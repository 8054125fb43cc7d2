// Stand-in for the host's debugger protocol (fleet.protocol.debug): the process a debugger attaches to.
package fleet.protocol.debug

sealed class ProcessAttachInfo {
  abstract val pid: Int
  abstract val displayText: String?

  /** A process of this machine, of the [platform] (its architecture) when known. */
  data class LocalProcessAttachInfo(override val pid: Int, override val displayText: String?, val platform: String?) : ProcessAttachInfo()

  /** A debugger agent listening at [address] ("host:port"), over a [secure] connection or not. */
  data class SocketProcessAttachInfo(override val pid: Int, val address: String, val secure: Boolean, override val displayText: String?) : ProcessAttachInfo()
}
