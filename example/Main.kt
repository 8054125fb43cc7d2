package example

import andel.text.Text
import backend.Backend
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.LoggedEventEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.fus.reportStates
import fleet.frontend.clipboard.fileClipboardActions
import fleet.frontend.editor.showEditor
import fleet.frontend.filetree.revealInFilesAction
import fleet.frontend.lang.languageOfFile
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.showTab
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.plugins.loadPlugin
import fleet.kernel.plugins.startPlugin
import fleet.plugins.smartMode.frontend.smartModeWidget
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/** A command of the start: runs on the kernel thread with the words after its name, returns what it prints. */
typealias Command = suspend Host.(args: List<String>) -> String

/** The commands by name; each file of the start that adds commands puts its table here. */
val commands: Map<String, Command> by lazy { workspaceCommands + languageCommands + projectFileCommands + uiCommands + buildCommands + viewCommands + editCommands + editorCommands + mouseCommands }

/** The host's part: the kernel with the plug-in loaded, the opened folder with its backend, the focused editor. */
class Host : AutoCloseable {
  val kernel = Kernel()
  var backend: Backend? = null
    private set
  var focusedEditor: EditorEntity? = null
  private var backendsStarted = 0

  init {
    kernel.run { startPlugin("host-ui") { smartModeWidget(); fileClipboardActions(); revealInFilesAction() } }
    kernel.run { loadPlugin("fleet.plugins.dotnet.frontend.DotnetPlugin") }
    kernel.awaitIdle()
  }

  /** Runs one command line; returns what it prints (an error too), once the kernel is idle or after 10 s. */
  fun execute(line: String): String {
    val words = line.trim().split(Regex("\\s+"))
    val errorsBefore = kernel.errors.size
    val output = try {
      val command = commands[words[0]] ?: error("unknown command ${words[0]}")
      kernel.run { withTimeout(10_000) { command(words.drop(1)) } }
    }
    catch (e: Exception) {
      "error: ${e.message ?: e}"
    }
    kernel.awaitIdle()
    return (listOf(output) + kernel.errors.drop(errorsBefore).map { "error: $it" }).joinToString("\n")
  }

  /** Opens [dir] as the workspace root in place of the one open: its backend starts, then the state reporters run. */
  suspend fun open(dir: Path) {
    require(Files.isDirectory(dir)) { "no folder $dir" }
    backend?.stop()
    focusedEditor = null
    change {
      byEntityType(EditorEntity::class).forEach(::delete)
      byEntityType(DocumentEntity::class).forEach(::delete)
      byEntityType(SharedWorkspaceRootEntity::class).forEach(::delete)
      new(SharedWorkspaceRootEntity::class) { dirAddress = FileAddress.of(dir) }
    }
    backend = Backend.start(dir, ++backendsStarted)
    kernel.scope.launch { reportStates() }
  }

  /** Opens [path] in an editor (the one showing it already, if any) and focuses it. */
  suspend fun openFile(path: Path): EditorEntity {
    val address = FileAddress.of(path)
    val editor = change {
      val document = lookup(DocumentEntity::fileAddress, address).firstOrNull() ?: new(DocumentEntity::class) {
        text = Text(Files.readString(path))
        languageId = languageOfFile(address.toString())
        fileAddress = address
      }
      lookup(EditorEntity::document, document).firstOrNull() ?: new(EditorEntity::class) { this.document = document }
    }
    focusedEditor = editor
    lastFocusedWindow().showTab(editor)
    change { showEditor(editor) }
    return editor
  }

  override fun close() = kernel.close()
}

private val workspaceCommands: Map<String, Command> = mapOf(
  "open" to { args -> Path.of(args.single()).toAbsolutePath().normalize().let { open(it); "opened $it" } },
  "open-file" to { args -> openFile(Path.of(args.single())).document.let { "opened ${it.fileAddress} (${it.languageId ?: "plain text"})" } },
  "events" to {
    byEntityType(LoggedEventEntity::class).joinToString("\n") { event ->
      "${event.groupId} ${event.eventId} " + event.values.entries.joinToString(" ") { "${it.key}=${it.value}" }
    }.ifEmpty { "no events" }
  },
)

fun main() {
  Host().use { host ->
    for (line in generateSequence(::readLine)) {
      if (line.isBlank()) continue
      if (line.trim() == "quit") break
      println("> $line")
      println(host.execute(line))
    }
  }
}
