/*
 * Commands that act on the last focused window mostly go through `ui`. It renders the window and
 * runs a body on it, then re-renders every window in 150 ms rounds until the database version
 * stops changing and all windows are drawn, for at most 40 rounds. Its report joins the body's
 * message, the input's error, the overlay text, new editors and new files-tree cursors, or prints
 * `done` when all are empty. A body returns null to add no message of its own.
 */
package example

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.performAction
import fleet.frontend.filetree.WorkspaceTreeTabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.isDrawn
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.overlayText
import fleet.frontend.layout.png
import fleet.frontend.layout.render
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.template.FileTemplate
import fleet.frontend.template.fileTemplateProviders
import fleet.frontend.ui.layout.closeDialogAction
import fleet.plugins.smartMode.common.SmartModeProblemEntity
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.delay
import noria.model.ActionId
import noria.model.performAction

// Actions, the window's panels and inputs, file templates and notifications.
internal val uiCommands: Map<String, Command> = mapOf(
  "action" to { args ->
    ui { window ->
      val files = args.drop(1).map { Path.of(it).toAbsolutePath().normalize() }
        .map { ContextFile(FileAddress.of(it), if (Files.isDirectory(it)) ContextFileType.Directory else ContextFileType.File) }
      // Given paths become absolute, normalized file or directory entries under the files key;
      // with none, the focused context is used as it is.
      val context = window.focusedContext().let { if (files.isEmpty()) it else it.put(FleetDataKeys.files, files) }
      // The first word is the action id; a false result means the action was not performed in this
      // context.
      if (context.performAction(ActionId(args[0]))) null else "not available"
    }
  },
  "panel" to { ui { window -> "no panel".takeIf { window.overlay == null } } },
  "choose" to { args -> ui { window -> window.list().choose(args.single().toInt() - 1); null } },
  "type" to { args -> ui { window -> (window.input.text ?: error("no input to type into")).text = args.joinToString(" "); null } },
  "key" to { args ->
    val input = lastFocusedWindow().input
    // a text input that handles the key runs it to its end first
    val handler = when (args.single()) { "enter" -> input.enter; "escape" -> input.escape; else -> null }
    // When the input supplies a handler for the key, it is invoked here and the `when` inside `ui`
    // is skipped; any key other than enter or escape reaches the `else` branch and fails.
    handler?.invoke()
    ui { window ->
      if (handler == null) when (args.single()) {
        "enter" -> window.list().chooseSelected()
        "escape" -> window.focusedContext().performAction(closeDialogAction)
        else -> error("keys: enter, escape")
      }
      null
    }
  },
  "new-file" to { args ->
    require(args.size >= 3) { "new-file KIND NAME DIR" }
    // The last word is the directory, the first the template kind, and every word between joins
    // into the name, so a name may hold spaces; the file always gets the `.cs` extension.
    val dir = Path.of(args.last()).toAbsolutePath().normalize()
    val name = args.subList(1, args.size - 1).joinToString(" ")
    val file = FileAddress.of(dir.resolve("$name.cs"))
    // Templates of every `cs` provider for that file address are gathered, and the first whose
    // name matches the kind is applied.
    val template = fileTemplateProviders("cs").flatMap { it.templates(file) }.firstOrNull { it.name == args[0] } ?: error("no C# file template ${args[0]}")
    val result = template.apply(lastFocusedWindow().focusedContext(), name, file)
    when {
      // Both a null result and the shared empty result print as `empty result`.
      result == null || result == FileTemplate.emptyResult -> "empty result"
      // A negative caret offset means there is no caret to mark, so the text prints unchanged.
      result.caretOffset < 0 -> result.text
      else -> StringBuilder(result.text).insert(result.caretOffset.toInt(), "<caret>").toString()
    }
  },
  "notifications" to {
    (byEntityType(NotificationEntity::class).map { (if (it.isError) "[error] " else "") + it.text } +
     byEntityType(SmartModeProblemEntity::class).map { "[smart mode] ${it.message}" }).joinToString("\n").ifEmpty { "no notifications" }
  },
  "screenshot" to { args ->
    ui { window -> Path.of(args.single()).toAbsolutePath().also { Files.write(it, window.png()) }.let { "wrote $it" } }
  },
)

private fun WindowEntity.list() = input.list ?: error("no list to choose from")

/**
 * Runs [body] on the window, lets the kernel and the windows (a following one too) settle, then prints [body]'s message,
 * the open panel (its rows numbered), the editors opened meanwhile and where the files tree moved.
 */
internal suspend fun ui(body: (WindowEntity) -> String?): String {
  val window = lastFocusedWindow()
  // Rendering first lets the body act on the current layout.
  window.render()
  // Editors and files-tree cursors are recorded before the body, so only those that appear
  // afterwards are reported.
  val editors = byEntityType(EditorEntity::class)
  fun filesCursor() = byEntityType(WorkspaceTreeTabEntity::class).map { it.cursor }
  val filesCursorBefore = filesCursor()
  val message = body(window)
  var rounds = 0
  do {
    // The version is read before rendering; if rendering or the delay changes the database, the
    // loop runs again.
    val version = Db.current.version.value
    val windows = byEntityType(WindowEntity::class)
    windows.forEach { it.render() }
    delay(150)
  } while ((Db.current.version.value != version || !windows.all { it.isDrawn() }) && ++rounds < 40)
  val opened = (byEntityType(EditorEntity::class) - editors).map { "opened ${it.document.fileAddress}" } +
               (filesCursor() - filesCursorBefore.toSet()).map { "files tree at $it" }
  return (listOfNotNull(message, window.input.error?.let { "error: $it" }) + window.overlayText() + opened).joinToString("\n").ifEmpty { "done" }
}
