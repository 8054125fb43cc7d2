/*
 * Adapts attachToDotnetProcess to the generic attach-to-process handler interface.
 */
package fleet.plugins.dotnet.frontend.features.debugger

import fleet.frontend.debug.AttachToProcessHandler
import fleet.protocol.debug.ProcessAttachInfo
import noria.model.ActionContext

internal class DotnetAttachToProcessHandler : AttachToProcessHandler {
  override fun attach(actionContext: ActionContext, info: ProcessAttachInfo): Result<String> {
    attachToDotnetProcess(actionContext, info)

    // Success is returned once the launch is scheduled, not after the debugger attaches.
    return Result.success("Ok")
  }
}
