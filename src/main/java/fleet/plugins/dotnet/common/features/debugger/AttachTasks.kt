package fleet.plugins.dotnet.common.features.debugger

import kotlinx.serialization.Serializable

const val dotnetDebuggerId: String = "dotnet"

/**
 * The data of a run task that attaches the .NET debugger to the local process [pid].
 */
@Serializable
data class DotnetProcessAttachTask(val pid: Int, val platform: String?) {
  companion object {
    const val TYPE: String = "dotnet-attach"
  }
}

/**
 * The data of a run task that attaches the Mono debugger to the agent at [address] ("host:port").
 */
@Serializable
data class MonoProcessAttachTask(val address: String) {
  companion object {
    const val TYPE: String = "mono-attach"
  }
}
