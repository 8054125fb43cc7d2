// Stand-in for the host's toolchain settings (fleet.toolchain.frontend.api): the runtime settings offered per project root.
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.api.FsPath
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.toolchain.common.api.RuntimeDescription
import fleet.toolchain.common.api.ToolchainRuntimeKind

/** The runtime the root's backend detected and the one the user chose. */
data class RuntimeDescriptionSelection(val detected: RuntimeDescription?, val user: RuntimeDescription?)

/** A runtime setting: how to read, show and choose the runtimes of one kind, and how to add one ([addRuntime], stored under [addRuntimeKey]). */
class RuntimeSettingDescriptor(
  val toolchainSelectionFlavor: String,
  val sharedProjectRootEntity: SharedProjectRootEntity,
  val toolchainRuntimeKind: ToolchainRuntimeKind,
  val setUserRuntime: (RuntimeDescription?) -> Unit,
  val runtimeSelectionRequest: () -> RuntimeDescriptionSelection,
  val runtimeDescriptionToLogicalPath: (RuntimeDescription) -> FsPath,
  val runtimeDescriptionToCustomDescription: (RuntimeDescription) -> String,
  val addRuntime: suspend (FileAddress) -> RuntimeDescription?,
  val addRuntimeActionName: String,
  val addRuntimeKey: SettingsKey<*>,
)

/** A group of runtime settings shown in the settings of the root at [sharedProjectRootAddress], while [attachedTo] exists. */
interface RuntimeSettingsExtensionEntity : LegacyEntity {
  var displayName: String
  var sharedProjectRootAddress: FileAddress
  var settingDescriptors: List<RuntimeSettingDescriptor>
  var attachedTo: Entity
}

fun ChangeScope.createOrUpdateRuntimeSettingsExtensionEntity(
  displayName: String,
  sharedProjectRootAddress: FileAddress,
  settingDescriptors: List<RuntimeSettingDescriptor>,
  entityToAttachExtension: Entity,
): RuntimeSettingsExtensionEntity {
  val extension = byEntityType(RuntimeSettingsExtensionEntity::class).firstOrNull { it.displayName == displayName && it.attachedTo == entityToAttachExtension }
                  ?: new(RuntimeSettingsExtensionEntity::class)
  return extension.apply {
    this.displayName = displayName
    this.sharedProjectRootAddress = sharedProjectRootAddress
    this.settingDescriptors = settingDescriptors
    attachedTo = entityToAttachExtension
  }
}
