/*
 * Registers per-project settings entries for two build toolchains, the .NET CLI and MSBuild, and
 * provides an action that clears the user's choices for both. setupBuildTools starts one worker
 * per setup function, and each worker reacts to every SharedRuntimeEntity of its runtime kind by
 * building a RuntimeSettingDescriptor for that entity's project root. The descriptor's callbacks
 * read the detected and user-selected runtimes, save a new user choice through a saga, and append
 * a user-picked runtime to the host settings. Whenever the root reports active, the descriptor is
 * attached to the root inside a change transaction.
 */
package fleet.plugins.dotnet.frontend.features.projectModel

import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.fsService
import fleet.common.fs.isActive
import fleet.frontend.settings.appendInHostSettings
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.queryAsFlow
import fleet.kernel.saga
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.plugins.worker
import fleet.plugins.dotnet.common.features.projectModel.dotnetRuntimeKind
import fleet.plugins.dotnet.common.features.projectModel.getActiveDetectedDotnetCli
import fleet.plugins.dotnet.common.features.projectModel.getActiveDetectedMsBuild
import fleet.plugins.dotnet.common.features.projectModel.getActiveUserDotnetCli
import fleet.plugins.dotnet.common.features.projectModel.getActiveUserMsBuild
import fleet.plugins.dotnet.common.features.projectModel.getMsBuildVersion
import fleet.plugins.dotnet.common.features.projectModel.msBuildRuntimeKind
import fleet.plugins.dotnet.common.features.projectModel.setActiveUserDotnetCli
import fleet.plugins.dotnet.common.features.projectModel.setActiveUserMsBuild
import fleet.plugins.dotnet.common.features.projectModel.toRuntimeDescription
import fleet.plugins.dotnet.common.features.settings.DotnetCli
import fleet.plugins.dotnet.common.features.settings.MsBuild
import fleet.plugins.dotnet.common.features.settings.dotnetSettingKey
import fleet.plugins.dotnet.common.features.settings.msBuildSettingKey
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.toolchain.common.api.SharedRuntimeEntity
import fleet.toolchain.frontend.api.RuntimeDescriptionSelection
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.createOrUpdateRuntimeSettingsExtensionEntity

import noria.model.Action
import noria.model.ActionId
import noria.model.Propagate

private const val displayMsBuildName = "MSBuild"

/**
 * Each setup function runs in its own worker, so the two toolchains are watched independently of
 * each other.
 */
fun ContributionScope.setupBuildTools(pluginScope: PluginScope): Unit = setOf(::createDotnetRuntimeSettings, ::createMsBuildSettings).forEach { worker { it(pluginScope) } }

/**
 * Only entities of the .NET runtime kind get a descriptor; the block does nothing for entities of
 * any other kind.
 */
private suspend fun createDotnetRuntimeSettings(pluginScope: PluginScope): Unit =
  SharedRuntimeEntity.launchOnEachEntity { sharedRuntimeEntity ->
    if (sharedRuntimeEntity.kind == dotnetRuntimeKind) {
      val sharedProjectRootEntity = sharedRuntimeEntity.sharedProjectRootEntity
      val sharedProjectRootAddress = sharedRuntimeEntity.sharedProjectRootEntity.fileAddress
      // setUserRuntime writes the choice through a saga scoped to this project root.
      // runtimeSelectionRequest pairs the detected CLI with the user-chosen one, with the detected
      // CLI first.
      val runtimeSettingDescriptor = RuntimeSettingDescriptor(
        toolchainSelectionFlavor = displayDotnetName,
        sharedProjectRootEntity = sharedProjectRootEntity,
        toolchainRuntimeKind = dotnetRuntimeKind,
        setUserRuntime = { pluginScope.saga(sharedProjectRootEntity) { setActiveUserDotnetCli(sharedProjectRootEntity, it) } },
        runtimeSelectionRequest = { RuntimeDescriptionSelection(sharedProjectRootEntity.getActiveDetectedDotnetCli(), sharedProjectRootEntity.getActiveUserDotnetCli()) },
        runtimeDescriptionToLogicalPath = { it.fileAddress.path },
        runtimeDescriptionToCustomDescription = { it.fileAddress.path.joinToString() },
        addRuntime = fetch@{ fileAddress: FileAddress ->
          val fs = fsService(sharedProjectRootAddress) ?: return@fetch null
          val newRuntime = DotnetCli(fileAddress.path.joinToString())
          // If the picked file cannot be described as a runtime, the callback returns null before
          // anything is written, so the host settings only gain entries that produced a
          // description.
          val runtimeDescription = newRuntime.toRuntimeDescription(fs) ?: return@fetch null
          // The runtime is saved under dotnetSettingKey, the same key passed as addRuntimeKey, so
          // added runtimes land under the key the descriptor names.
          appendInHostSettings(dotnetSettingKey, fs, newRuntime)
          runtimeDescription
        },
        addRuntimeActionName = "Add runtime…",
        addRuntimeKey = dotnetSettingKey
      )
      // The settings extension is registered only while the project root is active
      queryAsFlow { sharedProjectRootEntity.isActive() }.collect { isActive ->
        if (isActive) {
          // This block runs once for each true value emitted by the flow above, each time inside
          // its own change transaction.
          change {
            createOrUpdateRuntimeSettingsExtensionEntity(
              displayName = displayDotnetName,
              sharedProjectRootAddress = sharedProjectRootEntity.fileAddress,
              settingDescriptors = listOf(runtimeSettingDescriptor),
              entityToAttachExtension = sharedProjectRootEntity
            )
          }
        }
      }
    }
  }

/**
 * Used both as the selection flavor of the .NET descriptor and as the display name of its settings
 * extension.
 */
private const val displayDotnetName = ".NET CLI"

/**
 * Follows the same steps as the .NET setup, but uses the MSBuild kind, labels and setting key,
 * stores an MsBuild value, and builds a description that starts with the version read from the
 * runtime's properties.
 */
private suspend fun createMsBuildSettings(pluginScope: PluginScope): Unit =
  SharedRuntimeEntity.launchOnEachEntity { sharedRuntimeEntity ->
    val sharedProjectRootAddress = sharedRuntimeEntity.sharedProjectRootEntity.fileAddress
    // The root address on the line above is read for every runtime entity, but only MSBuild
    // entities use it, in addRuntime.
    if (sharedRuntimeEntity.kind == msBuildRuntimeKind) {
      val sharedProjectRootEntity = sharedRuntimeEntity.sharedProjectRootEntity
      val runtimeSettingDescriptor = RuntimeSettingDescriptor(
        toolchainSelectionFlavor = displayMsBuildName,
        sharedProjectRootEntity = sharedProjectRootEntity,
        toolchainRuntimeKind = msBuildRuntimeKind,
        setUserRuntime = { pluginScope.saga(sharedProjectRootEntity) { setActiveUserMsBuild(sharedProjectRootEntity, it) } },
        runtimeSelectionRequest = { RuntimeDescriptionSelection(sharedProjectRootEntity.getActiveDetectedMsBuild(), sharedProjectRootEntity.getActiveUserMsBuild()) },
        runtimeDescriptionToLogicalPath = { it.fileAddress.path },
        runtimeDescriptionToCustomDescription = { it.properties.getMsBuildVersion() + " (" + it.fileAddress.path.joinToString() + ")" },
        addRuntime = fetch@{ fileAddress: FileAddress ->
          val fs = fsService(sharedProjectRootAddress) ?: return@fetch null
          // Every runtime added through this callback carries the fixed second value "Custom".
          val newRuntime = MsBuild(fileAddress.path.joinToString(), "Custom")
          val runtimeDescription = newRuntime.toRuntimeDescription(fs) ?: return@fetch null
          // As in the .NET case, the entry is written only after a description was obtained, so a
          // failed add leaves the settings unchanged.
          appendInHostSettings(msBuildSettingKey, fs, newRuntime)
          runtimeDescription
        },
        addRuntimeActionName = "Add build tool…",
        addRuntimeKey = msBuildSettingKey
      )
      // The settings extension is registered only while the project root is active
      queryAsFlow { sharedProjectRootEntity.isActive() }.collect { isActive ->
        if (isActive) {
          change {
            createOrUpdateRuntimeSettingsExtensionEntity(
              displayName = displayMsBuildName,
              sharedProjectRootAddress = sharedProjectRootEntity.fileAddress,
              settingDescriptors = listOf(runtimeSettingDescriptor),
              entityToAttachExtension = sharedProjectRootEntity
            )
          }
        }
      }
    }
  }

/**
 * Clears the user-chosen .NET CLI and MSBuild inside one saga, then returns Propagate.STOP so the
 * event is not passed on.
 */
val resetDotnetBuildTools = Action(
  id = ActionId("dotnet/reset-build-tools"),
  title = "Reset Dotnet Build Tools",
  perform = {
    findPluginScope(DotnetPlugin).saga {
      SharedProjectRootEntity.all().filter { it.tag.label == "resharper-content-root" }.forEach {
        // Passing null removes the user selection, and both tools are cleared for each matching
        // root before the next root is processed.
        setActiveUserDotnetCli(it, null)
        setActiveUserMsBuild(it, null)
      }
    }
    Propagate.STOP
  }
)
