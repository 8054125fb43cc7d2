package fleet.plugins.dotnet.common.services

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.plugins.dotnet.common.api.DotnetProjectDescriptor
import fleet.plugins.dotnet.common.features.build.DotnetBuildRequest
import fleet.protocol.run.RunTask

interface DotnetBuildService : Entity {
  suspend fun createBuildRunTask(request: DotnetBuildRequest): RunTask

  /**
   * The project file of [descriptor], or null when the backend does not know it.
   */
  suspend fun calculateProjectPath(descriptor: DotnetProjectDescriptor): FileAddress?
}
