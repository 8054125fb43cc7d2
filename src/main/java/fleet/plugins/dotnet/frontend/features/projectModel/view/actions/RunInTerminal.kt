package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.api.getOrCreateRunTaskConfiguration
import fleet.frontend.run.api.runConfigNode
import fleet.protocol.run.RunTask

suspend fun RunTask.executeInTerminal(root: SharedProjectRootEntity) {
    val runTaskConfiguration = getOrCreateRunTaskConfiguration(this, root, root)
    runConfigNode(runTaskConfiguration)
}

@JvmName("executeTaskInTerminal")
suspend fun executeInTerminal(runTask: RunTask, root: SharedProjectRootEntity) = runTask.executeInTerminal(root)
