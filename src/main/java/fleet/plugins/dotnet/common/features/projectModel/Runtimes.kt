package fleet.plugins.dotnet.common.features.projectModel

import com.jetbrains.rhizomedb.lookup
import fleet.common.fs.FsService
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.change
import fleet.plugins.dotnet.common.entities.DotnetRuntimeEntity
import fleet.plugins.dotnet.common.features.settings.DotnetCli
import fleet.plugins.dotnet.common.features.settings.MsBuild
import fleet.toolchain.common.api.RuntimeDescription
import fleet.toolchain.common.api.ToolchainRuntimeKind

val dotnetRuntimeKind: ToolchainRuntimeKind = ToolchainRuntimeKind("dotnet-cli")

val msBuildRuntimeKind: ToolchainRuntimeKind = ToolchainRuntimeKind("msbuild")

private const val msBuildVersionProperty = "msbuild.version"

private fun SharedProjectRootEntity.runtime(kind: ToolchainRuntimeKind): DotnetRuntimeEntity? =
  lookup(DotnetRuntimeEntity::root, this).firstOrNull { it.kind == kind }

fun SharedProjectRootEntity.getActiveDetectedDotnetCli(): RuntimeDescription? = runtime(dotnetRuntimeKind)?.detected

fun SharedProjectRootEntity.getActiveUserDotnetCli(): RuntimeDescription? = runtime(dotnetRuntimeKind)?.user

fun SharedProjectRootEntity.getActiveDetectedMsBuild(): RuntimeDescription? = runtime(msBuildRuntimeKind)?.detected

fun SharedProjectRootEntity.getActiveUserMsBuild(): RuntimeDescription? = runtime(msBuildRuntimeKind)?.user

suspend fun setActiveUserDotnetCli(root: SharedProjectRootEntity, runtime: RuntimeDescription?) =
  setActiveUserRuntime(root, dotnetRuntimeKind, runtime)

suspend fun setActiveUserMsBuild(root: SharedProjectRootEntity, runtime: RuntimeDescription?) =
  setActiveUserRuntime(root, msBuildRuntimeKind, runtime)

/**
 * Makes [runtime] the user's choice of [kind] for [root]; null clears the choice, so the detected
 * runtime is used.
 */
private suspend fun setActiveUserRuntime(root: SharedProjectRootEntity, kind: ToolchainRuntimeKind, runtime: RuntimeDescription?) {
  change {
    val entity = root.runtime(kind) ?: new(DotnetRuntimeEntity::class) {
      this.root = root
      this.kind = kind
      detected = null
    }
    entity.user = runtime
  }
}

fun Map<String, String>.getMsBuildVersion(): String? = get(msBuildVersionProperty)

/**
 * The runtime at the path of this .NET CLI, or null when there is no such program.
 */
fun DotnetCli.toRuntimeDescription(fs: FsService): RuntimeDescription? =
  fs.address(path).takeIf { fs.exists(it) }?.let { RuntimeDescription(it, emptyMap()) }

/**
 * The runtime at the path of this MSBuild with its version, or null when there is no such program.
 */
fun MsBuild.toRuntimeDescription(fs: FsService): RuntimeDescription? =
  fs.address(path).takeIf { fs.exists(it) }?.let { RuntimeDescription(it, mapOf(msBuildVersionProperty to version)) }
