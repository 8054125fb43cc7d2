/*
 * Maps command words to suspend lambdas that read or change the kernel's entities and return the
 * text to print, and `commands` merges this table with the others. Listing commands join one line
 * or block per entity and print a fixed message when nothing is found. The attach and settings
 * commands act through handlers or descriptors found among those entities. The runtime commands
 * share `runtimeSettings`, which keeps only extensions attached to an existing, active shared
 * project root and pairs each extension with every descriptor it carries.
 */
package example

import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.settings.setSettingsKey
import fleet.frontend.debug.AttachToProcessActionEntity
import fleet.frontend.debug.AttachToProcessGotoItem
import fleet.frontend.debug.AttachToProcessHandlerEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.StatusBarExtensionEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.run.api.RunEntity
import fleet.frontend.settings.HostSettingEntity
import fleet.kernel.change
import fleet.protocol.debug.ProcessAttachInfo
import fleet.toolchain.common.api.RuntimeDescription
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity
import java.nio.file.Path

// What was run, attaching the debugger, the runtime settings and the status bar of the shown editor.
internal val buildCommands: Map<String, Command> = mapOf(
  "runs" to {
    // Each run becomes a block of the task's name, type, directory and data, the command line
    // joined by spaces, the state, then each non-blank output line indented with `| `, so a run
    // with no output ends at its state line.
    byEntityType(RunEntity::class).joinToString("\n") { run ->
      val task = run.configuration.task
      "${task.name} (${task.type}) in ${task.workingDirectory}\n  data: ${task.data}\n  $ ${run.commandLine.joinToString(" ")}\n  ${run.state}" +
      run.output.lines().filter { it.isNotBlank() }.joinToString("") { "\n  | $it" }
    }.ifEmpty { "no runs" }
  },
  "attach" to { args ->
    val pid = args.single().toLong()
    // `args.single()` throws unless exactly one word follows, and a pid with no live process fails
    // here with a message before any handler is asked.
    val process = ProcessHandle.of(pid).orElseThrow { IllegalArgumentException("no process $pid") }
    // The display name is the executable's file name plus the pid, e.g. `/usr/bin/dotnet` with pid
    // 42 gives `dotnet (42)`; it is null when the process info reports no command.
    val info = ProcessAttachInfo.LocalProcessAttachInfo(pid.toInt(), process.info().command().map { "${Path.of(it).fileName} ($pid)" }.orElse(null),
                                                        System.getProperty("os.arch"))
    // The context is taken once and shared by all handlers below.
    val context = lastFocusedWindow().focusedContext()
    // Every registered handler tries the attach, giving one line per debugger; a failed result
    // prints as `failed:` with its exception instead of stopping the others.
    byEntityType(AttachToProcessHandlerEntity::class).joinToString("\n") { "${it.debuggerId}: ${it.handler.attach(context, info).getOrElse { e -> "failed: $e" }}" }
      .ifEmpty { "no debugger" }
  },
  "attach-unity" to attach@{ args ->
    val (host, port) = args
    // The destructuring above throws with fewer than two words; here only action items count, the
    // first with that title whose precondition holds now is used, and otherwise the command
    // returns early.
    val item = byEntityType(AttachToProcessActionEntity::class).map { it.item() }.filterIsInstance<AttachToProcessGotoItem.Action>()
                 .firstOrNull { it.title == "Unity" && it.precondition() } ?: return@attach "not available"
    // The port must parse as an integer; the returned text only reports the request, not whether
    // attaching succeeded.
    item.handler(lastFocusedWindow().focusedContext(), host, port.toInt())
    "attaching to $host:$port"
  },
  // `settings add KIND PATH` adds the runtime at PATH to the setting of KIND (dotnet-cli, msbuild) and chooses it;
  // `settings set KEY true|false` sets a setting
  "settings" to { args ->
    if (args.firstOrNull() == "set") {
      // At least two words must follow `set`; any further words are ignored.
      val (key, value) = args.drop(1)
      // `toBooleanStrict` accepts only `true` or `false` and throws on anything else, which the
      // caller prints as an error.
      change { setSettingsKey(SettingsKey(key, false), value.toBooleanStrict()) }
      "$key = $value"
    }
    else if (args.firstOrNull() == "add") {
      val (kind, path) = args.drop(1)
      // The first matching descriptor among the active roots is used, so when several roots carry
      // the same kind only that one changes.
      val descriptor = runtimeSettings().map { it.second }.firstOrNull { it.toolchainRuntimeKind.id == kind } ?: error("no runtime setting $kind")
      // A null result means the path was not taken as a runtime; both following steps then do
      // nothing but report it.
      val runtime = descriptor.addRuntime(FileAddress.of(Path.of(path)))
      // An added runtime is also made the user's choice, so the listing then shows it as chosen.
      runtime?.let(descriptor.setUserRuntime)
      runtime?.let { "added ${descriptor.runtimeDescriptionToCustomDescription(it)}" } ?: "not a runtime: $path"
    }
    else runtimeSettings().joinToString("\n") { (extension, descriptor) ->
      val selection = descriptor.runtimeSelectionRequest()
      // Formats a runtime through the descriptor's own description function, or `none` when that
      // slot of the selection is empty.
      fun show(runtime: RuntimeDescription?) = runtime?.let(descriptor.runtimeDescriptionToCustomDescription) ?: "none"
      // Collects the values of every host setting entry under the descriptor's add-runtime key;
      // each value is cast to a list and flattened, so several entries merge into one list.
      val added = byEntityType(HostSettingEntity::class).filter { it.key == descriptor.addRuntimeKey.key }.flatMap { it.value as List<*> }
      "${extension.displayName} for ${extension.sharedProjectRootAddress}: detected ${show(selection.detected)}, chosen ${show(selection.user)}, " +
      "in host settings $added"
    }.ifEmpty { "no runtime settings" }
  },
  "status" to {
    // The last shown editor view must carry an editor layout entity with an editor, otherwise the
    // command fails with `no editor`.
    val editor = (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.editor ?: error("no editor")
    // Items whose text is null for this editor are dropped; the rest print as action id and text.
    byEntityType(StatusBarExtensionEntity::class).mapNotNull { item -> item.text(editor)?.let { "${item.actionId}: $it" } }.joinToString("\n")
      .ifEmpty { "no status bar items" }
  },
)

// the runtime settings of the active project roots
private fun runtimeSettings(): List<Pair<RuntimeSettingsExtensionEntity, RuntimeSettingDescriptor>> =
  byEntityType(RuntimeSettingsExtensionEntity::class).filter { (it.attachedTo as? SharedProjectRootEntity)?.let { root -> root.exists() && root.isActive } == true }
    .flatMap { extension -> extension.settingDescriptors.map { extension to it } }
