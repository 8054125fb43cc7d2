/*
 * Registers the .NET attach-to-process handler and a Unity entry in the attach list. Both routes
 * end in attachToDotnetProcess, which turns the attach info into a run task on the shared content
 * root and then starts it in the plugin's coroutine scope.
 */
package fleet.plugins.dotnet.frontend.features.debugger

import com.jetbrains.rhizomedb.byEntityType
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.api.getOrCreateRunTaskConfiguration
import fleet.frontend.debug.AttachToProcessGotoItem
import fleet.frontend.debug.attachToProcessAction
import fleet.frontend.debug.attachToProcessHandler
import fleet.frontend.run.api.runConfigNode
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.findPluginScope
import fleet.plugins.dotnet.common.api.UnitySolutionMarkerEntity
import fleet.plugins.dotnet.common.features.debugger.DotnetProcessAttachTask
import fleet.plugins.dotnet.common.features.debugger.MonoProcessAttachTask
import fleet.plugins.dotnet.common.features.debugger.dotnetDebuggerId
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.protocol.debug.ProcessAttachInfo
import fleet.protocol.run.RunTask
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import noria.model.ActionContext

internal fun ContributionScope.registerActions() {
  attachToProcessHandler(dotnetDebuggerId, DotnetAttachToProcessHandler())

  attachToProcessAction {
    // The Unity entry is offered only while some UnitySolutionMarkerEntity exists. Its handler
    // makes a socket attach with pid -1, so a host and port such as "localhost" and 56000 become
    // the address "localhost:56000".
    AttachToProcessGotoItem.Action(
      title = "Unity",
      precondition = { byEntityType(UnitySolutionMarkerEntity::class).isNotEmpty() },
      handler = { host: String, port: Int ->
        val processInfo = ProcessAttachInfo.SocketProcessAttachInfo(-1, "$host:$port", false, "Attached to $host:$port")
        attachToDotnetProcess(this, processInfo)
      }
    )
  }
}

fun attachToDotnetProcess(actionContext: ActionContext, info: ProcessAttachInfo) {
  // single throws if no root, or more than one root, carries this label, so the attach fails
  // before any task is built.
  val root = SharedProjectRootEntity.all().single { it.tag.label == "resharper-content-root" }

  // Local processes become a DotnetProcessAttachTask built from pid and platform, and socket
  // targets become a MonoProcessAttachTask built from the address; either task is stored as JSON.
  val runTask = when (info) {
    is ProcessAttachInfo.LocalProcessAttachInfo ->
      RunTask(info.displayText ?: "Attached to ${info.pid}",
              DotnetProcessAttachTask.TYPE,
              root.fileAddress,
              Json.encodeToJsonElement(DotnetProcessAttachTask(info.pid, info.platform)))
    is ProcessAttachInfo.SocketProcessAttachInfo -> RunTask(
      info.displayText ?: "Attached to ${info.pid}",
      MonoProcessAttachTask.TYPE,
      root.fileAddress,
      Json.encodeToJsonElement(MonoProcessAttachTask(info.address)))
  }

  // launch returns at once, so this function returns before the configuration is created or run.
  findPluginScope(DotnetPlugin).launch {
    val config = getOrCreateRunTaskConfiguration(runTask, root, root)
    runConfigNode(config, keepSelektedState = false)
  }
}
