// Stand-in for the .NET backend: what it reads and edits of a solution file.
package backend

import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** A `.sln` file ([path]) as its lines: edits add, change or remove lines and keep the rest of the file as it is. */
class SolutionFile(val path: Path) {
  private val text = path.readText()
  private val newline = if ("\r\n" in text) "\r\n" else "\n"
  val lines = text.split(newline).toMutableList()

  /** A `Project` entry (lines [line] to [end]): a project or a solution folder with its solution [items] (path, line). */
  class Entry(val type: String, val name: String, val path: String, val guid: String, val line: Int) {
    val isFolder get() = type.equals(folderType, ignoreCase = true)
    var end = line
    var parent: String? = null
    val items = mutableListOf<Pair<String, Int>>()
  }

  /** The entries in file order, each with its parent from `NestedProjects`; guids are upper case. */
  val entries: List<Entry>
    get() {
      val result = mutableListOf<Entry>()
      val parents = HashMap<String, String>()
      var entry: Entry? = null
      var section: String? = null
      lines.forEachIndexed { i, raw ->
        val line = raw.trim()
        val project = projectLine.matchEntire(line)?.destructured
        when {
          project != null -> project.let { (type, name, path, guid) -> entry = Entry(type, name, path, guid.uppercase(), i).also(result::add) }
          line == "EndProject" -> entry = entry?.run { end = i; null }
          line.startsWith("ProjectSection(") || line.startsWith("GlobalSection(") -> section = line.substringAfter('(').substringBefore(')')
          line == "EndProjectSection" || line == "EndGlobalSection" -> section = null
          '=' in line && section == "SolutionItems" -> entry?.items?.add(line.substringBefore('=').trim() to i)
          '=' in line && section == "NestedProjects" -> parents[line.substringBefore('=').trim().uppercase()] = line.substringAfter('=').trim().uppercase()
        }
      }
      return result.onEach { it.parent = parents[it.guid] }
    }

  fun resolve(written: String): Path = path.resolveSibling(written.replace('\\', '/')).normalize()

  /** Adds an entry before `Global`, nested under the folder [parent], with the solution's configurations for a project; returns its guid. */
  fun add(name: String, written: String, type: String, parent: String?): String {
    val guid = "{${UUID.randomUUID().toString().uppercase()}}"
    lines.addAll(lines.indexOfFirst { it.trim() == "Global" }.takeIf { it >= 0 } ?: lines.size,
                 listOf("Project(\"$type\") = \"$name\", \"$written\", \"$guid\"", "EndProject"))
    if (type != folderType) {
      val configurations = section("SolutionConfigurationPlatforms")?.map { lines[it].substringBefore('=').trim() }.orEmpty()
      if (configurations.isNotEmpty()) insert("ProjectConfigurationPlatforms", "postSolution", configurations.flatMap { listOf("$guid.$it.ActiveCfg = $it", "$guid.$it.Build.0 = $it") })
    }
    parent?.let { insert("NestedProjects", "preSolution", listOf("$guid = $it")) }
    return guid
  }

  /** Removes the entries [guids] and every other line that names them (configurations, nesting, dependencies). */
  fun remove(guids: Set<String>) {
    val blocks = entries.filter { it.guid in guids }.flatMap { it.line..it.end }.toSet()
    lines.indices.reversed().filter { it in blocks || guids.any { guid -> lines[it].contains(guid, ignoreCase = true) } }.forEach { lines.removeAt(it) }
  }

  fun rename(entry: Entry, name: String, written: String) {
    lines[entry.line] = lines[entry.line].substringBefore("Project(") + "Project(\"${entry.type}\") = \"$name\", \"$written\", \"${entry.guid}\""
  }

  /** Nests the entry [guid] under the folder [parent], or at the top with null. */
  fun nest(guid: String, parent: String?) {
    section("NestedProjects")?.firstOrNull { lines[it].substringBefore('=').trim().equals(guid, ignoreCase = true) }?.let(lines::removeAt)
    parent?.let { insert("NestedProjects", "preSolution", listOf("$guid = $it")) }
  }

  fun save() = path.writeText(lines.joinToString(newline))

  private fun section(name: String): IntRange? {
    val start = lines.indexOfFirst { it.trim().startsWith("GlobalSection($name)") }.takeIf { it >= 0 } ?: return null
    return start + 1 until (start until lines.size).first { lines[it].trim() == "EndGlobalSection" }
  }

  // adds lines at the start of the global section [name], made before `EndGlobal` when missing
  private fun insert(name: String, phase: String, added: List<String>) {
    val at = section(name)?.first ?: run {
      var end = lines.indexOfLast { it.trim() == "EndGlobal" }
      if (end < 0) lines.addAll(listOf("Global", "EndGlobal")).also { end = lines.size - 1 }
      lines.addAll(end, listOf("\tGlobalSection($name) = $phase", "\tEndGlobalSection"))
      end + 1
    }
    lines.addAll(at, added.map { "\t\t$it" })
  }

  companion object {
    const val folderType = "{2150E333-8FDC-42A3-9474-1A3956D46DE8}"
    val projectTypes = mapOf(
      "csproj" to "{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}",
      "fsproj" to "{F2A71F9B-5D33-465A-A702-920D77279786}",
      "vbproj" to "{F184B08F-C81C-45F6-A57F-5ABD9991F28F}",
    )
    private val projectLine = Regex("""Project\("(\{[^}]+})"\)\s*=\s*"([^"]*)",\s*"([^"]*)",\s*"(\{[^}]+})"""")
  }
}
