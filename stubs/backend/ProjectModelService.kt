// Stand-in for the .NET backend: the project model tree of the opened folder, and the changes made through it.
package backend

import backend.ProjectModelService.Kind.*
import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.plugins.dotnet.common.api.ProjectModelChildren
import fleet.plugins.dotnet.common.api.ProjectModelModificationException
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.api.ProjectModelNodeDescription
import fleet.plugins.dotnet.common.api.ProjectModelOperation
import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.api.SolutionViewNodeDescriptor
import fleet.plugins.dotnet.common.api.dotnetProjectTemplates
import fleet.plugins.dotnet.common.services.SolutionViewService
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow

// A file or folder as it was: null when missing, else its content by relative path ("" for itself), null for a folder.
private typealias Snapshot = Map<String, String?>?

/**
 * The tree of [backend]'s folder: root -1, its `.sln` files, their solution folders, solution items and projects as the
 * `.sln` nests them, then each project's dependencies, folders and files (on disk but `bin`/`obj`, and linked ones).
 * Every node it gives out is remembered by id; the same item keeps its id across expands, moves and renames. Each change
 * records the previous and new content of the paths it touched, so that [undo] and [redo] can put either back.
 */
class ProjectModelService(private val backend: Backend) : SolutionViewService {
  private enum class Kind { Solution, SolutionFolder, SolutionItem, Project, Folder, File, Dependencies, Package, Reference }

  // what a node stands for: [path] (its file or folder), the `.sln` entry [guid], the [project] file and the path in the
  // project or the item it names ([rel])
  private data class Node(
    val id: Int, val parent: Int, val kind: Kind, val name: String, val path: Path?, val sln: Path? = null, val guid: String = "",
    val project: Path? = null, val rel: String = "", val note: String = "", val linked: Boolean = false,
  ) {
    // the folder that holds the children, and the file that lists them
    val dir get() = if (kind == Project) path?.parent else path.takeIf { kind == Folder }
    val source get() = if (kind == Project || kind == Dependencies) project else sln.takeIf { kind == Solution || kind == SolutionFolder }
  }

  private class Operation(val operation: ProjectModelOperation, val paths: List<Path>, val before: List<Snapshot>, val after: List<Snapshot>) {
    var undone = false
    var state = after
  }

  private var nextId = 0
  private val ids = HashMap<String, Int>()
  private val nodes = HashMap<Int, Node>()
  private val operations = HashMap<Int, Operation>()
  private val updates = MutableSharedFlow<ProjectModelTreeDelta>(extraBufferCapacity = 1024)

  override suspend fun getProjectRoot(): ProjectRootId = backend.root.id

  override suspend fun getNextId(): Int = nextId++

  override suspend fun expand(nodeId: Int): List<ProjectModelNode> = children(nodeId).mapIndexed { i, node -> ProjectModelNode(node.id, node.descriptor(i)) }

  override suspend fun bulkExpand(nodeIds: List<Int>): List<ProjectModelChildren> = nodeIds.map { ProjectModelChildren(it, expand(it)) }

  override suspend fun locateNode(nodeId: Int): List<Int>? =
    generateSequence(nodes[nodeId]) { nodes[it.parent] }.map { it.id }.toList().asReversed().ifEmpty { null }

  override suspend fun locateNode(address: FileAddress): List<Int>? {
    val target = address.toNioPath()
    fun search(id: Int): List<Int>? = children(id).firstNotNullOfOrNull { node ->
      when {
        node.path == target && node.kind != Reference -> listOf(node.id)
        node.kind == Solution || node.kind == SolutionFolder || node.dir?.let(target::startsWith) == true -> search(node.id)?.let { listOf(node.id) + it }
        else -> null
      }
    }
    return search(-1)
  }

  override fun subscribeUpdates(): Flow<ProjectModelTreeDelta> = updates

  override suspend fun reloadProject(nodeId: Int) {
    nodes[nodeId]?.takeIf { it.kind == Project }?.let { announce(listOf(it.path!!)) }
  }

  override suspend fun reloadProjectWithDiagnostic(nodeId: Int): FileAddress? {
    val node = nodes[nodeId]?.takeIf { it.kind == Project } ?: return null
    val log = runCatching {
      val file = ProjectFile(node.path!!)
      Files.createTempFile("reload-${node.name}-", ".log").apply {
        writeText(buildString {
          appendLine("Project ${node.name}: ${node.path}")
          appendLine("Sdk: ${file.sdk}, technology: ${file.technology}, target frameworks: ${file.targetFrameworks.joinToString()}")
          file.properties.forEach { (name, value) -> appendLine("Property $name = $value") }
          listOf("PackageReference", "ProjectReference", "Compile", "None", "Content").forEach { tag ->
            file.items(tag).forEach { appendLine("Item $tag ${it.getAttribute("Include")} ${it.getAttribute("Version")}".trimEnd()) }
          }
          appendLine("Children: ${children(nodeId).joinToString { it.name }}")
        })
      }
    }.getOrNull() ?: return null
    reloadProject(nodeId)
    return FileAddress.of(log)
  }

  override fun addSolutionFolder(parentId: Int, name: String) = edit("Create '$name'") {
    val parent = node(parentId).takeIf { it.kind == Solution || it.kind == SolutionFolder } ?: fail("Cannot add a solution folder here")
    val sln = SolutionFile(parent.sln!!)
    sln.check(name, "") { it.isFolder && it.parent == parent.guid.ifEmpty { null } }
    touch(sln.path)
    sln.add(name, name, SolutionFile.folderType, parent.guid.ifEmpty { null })
    sln.save()
  }

  override fun deleteItem(nodeIds: List<Int>) = edit("Delete ${nodeIds.mapNotNull { nodes[it]?.name }.joinToString { "'$it'" }}") {
    nodeIds.map(::node).forEach { node ->
      when (node.kind) {
        File, Folder -> file(node).let { touch(it); it.toFile().deleteRecursively() }
        SolutionItem -> SolutionFile(node.sln!!).run {
          touch(path)
          lines.removeAt(entries.first { it.guid == node.guid }.items.first { it.first == node.rel }.second)
          save()
        }
        Project, SolutionFolder -> removeEntry(node, false)
        else -> fail("Cannot delete '${node.name}'")
      }
    }
  }

  override fun deleteProject(nodeId: Int, removeAttachedFiles: Boolean) = edit("Delete '${nodes[nodeId]?.name}'") {
    removeEntry(node(nodeId).takeIf { it.kind == Project || it.kind == SolutionFolder } ?: fail("Not a project"), removeAttachedFiles)
  }

  override fun moveInside(target: Int, children: List<Int>, cut: Boolean) = edit(if (cut) "Move" else "Copy") {
    val folder = node(target)
    // projects and solution folders move in the `.sln`: nested under the folder, or at the top of the solution
    if (cut && (folder.kind == Solution || folder.kind == SolutionFolder)) {
      val sln = SolutionFile(folder.sln!!)
      touch(sln.path)
      children.map(::node).forEach {
        if ((it.kind != Project && it.kind != SolutionFolder) || it.sln != folder.sln) fail("Cannot put '${it.name}' into '${folder.name}'")
        sln.nest(it.guid, folder.guid.ifEmpty { null })
      }
      return@edit sln.save()
    }
    val dir = node(target).dir?.takeIf { it.isDirectory() } ?: fail("Cannot put items into '${nodes[target]?.name}'")
    val moves = children.map(::node).filter { !cut || it.path?.parent != dir }.map { node ->
      val from = file(node)
      if (dir.startsWith(from)) fail("Cannot put '${node.name}' into itself")
      Triple(node, from, if (cut) dir.resolve(checkName(from.name, dir)) else freeName(dir, from.name))
    }
    moves.forEach { (node, from, to) ->
      touch(from, to)
      if (!cut) from.toFile().copyRecursively(to.toFile())
      else from.moveTo(to).also { moved(node, from, to, target) }
    }
  }

  override fun createItem(parentId: Int, name: String, isFolder: Boolean, nodeId: Int?) = edit("Create '$name'") {
    val dir = node(parentId).dir?.takeIf { it.isDirectory() } ?: fail("Cannot create an item here")
    val path = dir.resolve(checkName(name, dir))
    touch(path)
    if (isFolder) path.createDirectory() else path.createFile()
    nodeId?.let { ids[key(parentId, name)] = it }
  }

  override fun rename(nodeId: Int, newName: String) = edit("Rename '${nodes[nodeId]?.name}' to '$newName'") {
    val node = node(nodeId)
    when (node.kind) {
      File, Folder -> {
        val from = file(node)
        val to = from.resolveSibling(checkName(newName, from.parent))
        touch(from, to)
        from.moveTo(to)
        moved(node, from, to, node.parent)
      }
      Project, SolutionFolder -> {
        val sln = SolutionFile(node.sln!!)
        val entry = sln.entries.first { it.guid == node.guid }
        if (node.kind == SolutionFolder) sln.check(newName, node.guid) { it.isFolder && it.parent == entry.parent }.also { sln.rename(entry, newName, newName) }
        else {
          val from = node.path!!
          val name = newName.removeSuffix(".${from.extension}")
          sln.check(name, node.guid) { !it.isFolder }
          val to = from.resolveSibling(checkName("$name.${from.extension}", from.parent))
          touch(from, to)
          from.moveTo(to)
          sln.rename(entry, name, entry.path.dropLast(from.name.length) + to.name)
          moved(node, from, to, null)
        }
        touch(sln.path)
        sln.save()
      }
      else -> fail("Cannot rename '${node.name}'")
    }
  }

  override fun addExistingProject(solution: FileAddress, project: FileAddress, solutionFolder: List<String>) = edit("Add '${project.path.name}'") {
    val path = project.toNioPath()
    if (!path.isRegularFile() || path.extension !in ProjectFile.extensions) fail("'${path.name}' is not a project file")
    addProject(SolutionFile(solution.toNioPath()), path, solutionFolder)
  }

  override fun newProject(solution: FileAddress, directory: FileAddress, name: String, template: String, solutionFolder: List<String>) =
    edit("Create project '$name'") {
      if (template !in dotnetProjectTemplates) fail("Unknown template '$template'")
      val dir = directory.toNioPath().let { it.resolve(checkName(name, it)) }
      touch(dir)
      val space = name.replace(Regex("[^A-Za-z0-9_.]"), "_")
      val (source, text) = when (template) {
        "console" -> "Program.cs" to "Console.WriteLine(\"Hello, World!\");\n"
        "classlib" -> "Class1.cs" to "namespace $space;\n\npublic class Class1\n{\n}\n"
        else -> "UnitTest1.cs" to "using Xunit;\n\nnamespace $space;\n\npublic class UnitTest1\n{\n    [Fact]\n    public void Test1()\n    {\n    }\n}\n"
      }
      dir.createDirectories().resolve(source).writeText(text)
      // The package versions here are fixed, whereas `dotnet new xunit` takes them from the
      // installed template pack, which also adds the coverlet.collector package.
      val packages = listOf("Microsoft.NET.Test.Sdk" to "17.8.0", "xunit" to "2.6.2", "xunit.runner.visualstudio" to "2.5.4").takeIf { template == "xunit" }
      val project = dir.resolve("$name.csproj")
      project.writeText(buildString {
        append("<Project Sdk=\"Microsoft.NET.Sdk\">\n\n  <PropertyGroup>\n")
        if (template == "console") append("    <OutputType>Exe</OutputType>\n")
        // The target framework here is always net8.0, whereas `dotnet new` defaults to the
        // framework of the installed SDK.
        append("    <TargetFramework>net8.0</TargetFramework>\n    <ImplicitUsings>enable</ImplicitUsings>\n    <Nullable>enable</Nullable>\n")
        if (packages != null) append("    <IsPackable>false</IsPackable>\n")
        append("  </PropertyGroup>\n\n")
        packages?.let { append("  <ItemGroup>\n${it.joinToString("") { (id, version) -> "    <PackageReference Include=\"$id\" Version=\"$version\" />\n" }}  </ItemGroup>\n\n") }
        append("</Project>\n")
      })
      addProject(SolutionFile(solution.toNioPath()), project, solutionFolder)
    }

  override fun undo(operationId: Int) = replay(operationId, true)

  override fun redo(operationId: Int) = replay(operationId, false)

  // puts the paths of an operation back as they were before it (undo) or after it, when nothing else changed them since
  private fun replay(operationId: Int, undo: Boolean) = flow {
    emit(result {
      val op = operations[operationId] ?: fail("No operation $operationId")
      if (op.undone == undo) fail("'${op.operation.name}' is already ${if (undo) "undone" else "done"}")
      if (op.paths.map(::snapshot) != op.state) fail("The files of '${op.operation.name}' changed since")
      (if (undo) op.paths.zip(op.before).asReversed() else op.paths.zip(op.after)).forEach { (path, snapshot) -> restore(path, snapshot) }
      op.undone = undo
      op.state = op.paths.map(::snapshot)
      announce(op.paths)
      op.operation
    })
  }

  private inner class Change {
    val before = LinkedHashMap<Path, Snapshot>()

    /** Records the content of [paths] before the change writes them. */
    fun touch(vararg paths: Path) = paths.forEach { if (it !in before) before[it] = snapshot(it) }
  }

  // runs [block] when the flow is collected; on a failure the paths it touched are put back as they were
  private fun edit(name: String, block: Change.() -> Unit): Flow<Result<ProjectModelOperation>> = flow {
    emit(result {
      val change = Change()
      try {
        change.block()
      }
      catch (e: Exception) {
        change.before.entries.reversed().forEach { (path, snapshot) -> restore(path, snapshot) }
        throw e
      }
      val paths = change.before.keys.toList()
      Operation(ProjectModelOperation(operations.size + 1, name), paths, change.before.values.toList(), paths.map(::snapshot)).also {
        operations[it.operation.id] = it
        announce(paths)
      }.operation
    })
  }

  private inline fun <T> result(block: () -> T): Result<T> = try {
    Result.success(block())
  }
  catch (e: ProjectModelModificationException) {
    Result.failure(e)
  }
  catch (e: Exception) {
    Result.failure(ProjectModelModificationException(e.message ?: e.toString()))
  }

  // the nodes whose children may have changed with [paths]: those listed by them or from their folders
  private fun announce(paths: List<Path>) {
    val changed = nodes.values.filter { node -> paths.any { node.source == it || node.dir?.run { startsWith(it) || this == it.parent } == true } }
    if (changed.isNotEmpty()) updates.tryEmit(ProjectModelTreeDelta.RequestExpand(changed.map { it.id }.sorted(), true))
  }

  private fun Change.removeEntry(node: Node, withFiles: Boolean) {
    val sln = SolutionFile(node.sln!!)
    val entries = sln.entries
    val removed = mutableSetOf(node.guid)
    while (removed.addAll(entries.filter { it.parent in removed }.map { it.guid })) continue
    touch(sln.path)
    sln.remove(removed)
    sln.save()
    if (withFiles) entries.filter { it.guid in removed && !it.isFolder }.map { sln.resolve(it.path) }.forEach { project ->
      // the project's folder, unless the solution lies in it
      val files = if (sln.path.startsWith(project.parent)) project else project.parent
      touch(files)
      files.toFile().deleteRecursively()
    }
  }

  private fun Change.addProject(sln: SolutionFile, project: Path, folder: List<String>) {
    if (sln.entries.any { !it.isFolder && sln.resolve(it.path) == project }) fail("'${project.name}' is already in the solution")
    sln.check(project.nameWithoutExtension, "") { !it.isFolder }
    touch(sln.path)
    val parent = folder.fold(null as String?) { parent, name ->
      sln.entries.firstOrNull { it.isFolder && it.parent == parent && it.name == name }?.guid ?: sln.add(name, name, SolutionFile.folderType, parent)
    }
    val type = SolutionFile.projectTypes.getValue(project.extension)
    sln.add(project.nameWithoutExtension, sln.path.parent.relativize(project).joinToString("\\"), type, parent)
    sln.save()
  }

  private fun SolutionFile.check(name: String, guid: String, among: (SolutionFile.Entry) -> Boolean) {
    if (name.isBlank()) fail("The name must not be empty")
    if (entries.any { it.guid != guid && it.name.equals(name, ignoreCase = true) && among(it) }) fail("'$name' already exists")
  }

  private fun checkName(name: String, dir: Path): String {
    if (name.isBlank()) fail("The name must not be empty")
    if ('/' in name || '\\' in name) fail("'$name' is not a file name")
    if (dir.resolve(name).exists()) fail("'$name' already exists")
    return name
  }

  // a name for a copy in [dir]: [name], else with a number before its extension
  private fun freeName(dir: Path, name: String): Path = generateSequence(1) { it + 1 }
    .map { dir.resolve(if (it == 1) name else name.substringBeforeLast('.') + it + name.removePrefix(name.substringBeforeLast('.'))) }
    .first { !it.exists() }

  private fun file(node: Node): Path =
    node.path?.takeIf { (node.kind == File || node.kind == Folder) && !node.linked && it.exists() } ?: fail("Cannot change '${node.name}'")

  // [node] now lies at [to] (under [parent] when it is a project's file or folder): it and the nodes under it follow
  private fun moved(node: Node, from: Path, to: Path, parent: Int?) {
    if (parent != null) {
      ids.values.remove(node.id)
      ids[key(parent, to.name)] = node.id
      nodes[node.id] = node.copy(parent = parent, name = to.name)
    }
    nodes.replaceAll { _, it -> it.copy(path = it.path?.moved(from, to), project = it.project?.moved(from, to)) }
  }

  private fun Path.moved(from: Path, to: Path) = if (startsWith(from)) to.resolve(from.relativize(this)) else this

  private fun node(id: Int): Node = nodes[id] ?: fail("No node $id")

  private fun key(parent: Int, name: String) = "$parent|f|$name"

  private fun Node.register(key: String): Node = copy(id = ids.getOrPut(key) { nextId++ }).also { nodes[it.id] = it }

  private fun children(id: Int): List<Node> {
    if (id == -1) {
      return backend.files { it.extension == "sln" }.map { it.toAbsolutePath().normalize() }
        .map { Node(0, -1, Solution, it.nameWithoutExtension, it, it).register("sln|$it") }
    }
    val node = nodes[id] ?: return emptyList()
    return runCatching {
      when (node.kind) {
        Solution, SolutionFolder -> {
          val sln = SolutionFile(node.sln!!)
          val entries = sln.entries
          entries.filter { it.parent == node.guid.ifEmpty { null } }.map {
            val path = if (it.isFolder) null else sln.resolve(it.path)
            Node(0, id, if (it.isFolder) SolutionFolder else Project, it.name, path, sln.path, it.guid, path).register("${sln.path}|${it.guid}")
          } + entries.filter { it.guid == node.guid }.flatMap { it.items }.map { (written, _) ->
            sln.resolve(written).let { Node(0, id, SolutionItem, it.name, it, sln.path, node.guid, rel = written).register("$id|item|$written") }
          }
        }
        Project, Folder -> projectChildren(node)
        Dependencies -> ProjectFile(node.project!!).run {
          items("PackageReference").map {
            val include = it.getAttribute("Include")
            Node(0, id, Package, include, null, project = path, rel = include, note = it.getAttribute("Version")).register("$id|package|$include")
          } + items("ProjectReference").map {
            val include = it.getAttribute("Include")
            val target = path.resolveSibling(include.replace('\\', '/')).normalize()
            Node(0, id, Reference, target.nameWithoutExtension, target, project = path, rel = include).register("$id|reference|$include")
          }
        }
        else -> emptyList()
      }
    }.getOrDefault(emptyList())
  }

  // the dependencies of a project, then the folders and files of [node] on disk or made by linked files, folders first
  private fun projectChildren(node: Node): List<Node> {
    val project = node.project!!
    val dir = node.dir!!
    val prefix = if (node.rel.isEmpty()) "" else node.rel + "/"
    val disk = if (dir.isDirectory()) dir.listDirectoryEntries().filter { node.kind == Folder || (it.name !in setOf("bin", "obj") && it != project) } else emptyList()
    // linked files below this node: their path in the project (from `Link`, else the name of a file outside it) and location
    val links = ProjectFile(project).run { listOf("Compile", "None", "Content", "EmbeddedResource").flatMap(::items) }.mapNotNull {
      val include = it.getAttribute("Include").replace('\\', '/')
      val target = project.resolveSibling(include).normalize()
      val link = it.getAttribute("Link").replace('\\', '/').ifEmpty { target.name.takeUnless { target.startsWith(project.parent) } }
      link?.takeIf { '*' !in include && it.startsWith(prefix) }?.removePrefix(prefix)?.let { rest -> rest to target }
    }
    val folders = (disk.filter { it.isDirectory() }.map { it.name } + links.filter { '/' in it.first }.map { it.first.substringBefore('/') })
      .distinct().sortedWith(String.CASE_INSENSITIVE_ORDER)
      .map { Node(0, node.id, Folder, it, dir.resolve(it), project = project, rel = prefix + it).register(key(node.id, it)) }
    val files = disk.filter { !it.isDirectory() }.map { Node(0, node.id, File, it.name, it, project = project, rel = prefix + it.name).register(key(node.id, it.name)) } +
                links.filter { '/' !in it.first }.map { (name, target) ->
                  Node(0, node.id, File, name, target, project = project, rel = prefix + name, linked = true).register("${node.id}|link|$name")
                }
    val dependencies = listOf(Node(0, node.id, Dependencies, "Dependencies", null, project = project).register("${node.id}|dependencies")).takeIf { node.kind == Project }
    return dependencies.orEmpty() + folders + files.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
  }

  private fun Node.descriptor(order: Int): SolutionViewNodeDescriptor {
    val unloaded = kind == Project && runCatching { ProjectFile(path!!) }.isFailure
    val description = ProjectModelNodeDescription(name, path?.let(FileAddress::of), note, unloaded, order)
    return when (kind) {
      Solution -> SolutionViewNodeDescriptor.SolutionViewSolutionNode(description)
      SolutionFolder -> SolutionViewNodeDescriptor.SolutionViewSolutionFolderNode(description)
      SolutionItem -> SolutionViewNodeDescriptor.SolutionViewSolutionItemNode(description)
      Project -> SolutionViewNodeDescriptor.SolutionViewProjectNode(description)
      Folder -> SolutionViewNodeDescriptor.SolutionViewProjectFolderNode(description)
      File -> SolutionViewNodeDescriptor.SolutionViewProjectFileNode(description, linked)
      Dependencies -> SolutionViewNodeDescriptor.SolutionViewDependenciesNode(description)
      Package -> SolutionViewNodeDescriptor.SolutionViewPackageReferenceNode(description)
      Reference -> SolutionViewNodeDescriptor.SolutionViewProjectReferenceNode(description, rel)
    }
  }
}

private fun fail(message: String): Nothing = throw ProjectModelModificationException(message)

private fun snapshot(path: Path): Snapshot = if (!path.exists()) null else Files.walk(path).use { paths ->
  paths.toList().associate { path.relativize(it).invariantSeparatorsPathString to if (it.isDirectory()) null else String(it.readBytes(), Charsets.ISO_8859_1) }
}

private fun restore(path: Path, snapshot: Snapshot) {
  path.toFile().deleteRecursively()
  snapshot?.toSortedMap()?.forEach { (rel, text) ->
    val file = path.resolve(rel)
    if (text == null) file.createDirectories() else file.parent.createDirectories().let { file.writeBytes(text.toByteArray(Charsets.ISO_8859_1)) }
  }
}
