package fleet.plugins.dotnet.common.features.settings

import fleet.common.settings.SettingsKey
import kotlinx.serialization.Serializable

/**
 * A .NET CLI the user added, by the path of its program.
 */
@Serializable
data class DotnetCli(val path: String)

/**
 * An MSBuild the user added, by the path of its program and its version.
 */
@Serializable
data class MsBuild(val path: String, val version: String)

val dotnetSettingKey: SettingsKey<List<DotnetCli>> = SettingsKey("dotnet.cli.runtimes", emptyList())

val msBuildSettingKey: SettingsKey<List<MsBuild>> = SettingsKey("dotnet.msbuild.runtimes", emptyList())
