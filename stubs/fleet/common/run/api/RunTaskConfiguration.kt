// Stand-in for the host's run configurations (fleet.common.run.api): configurations of run tasks and the runners of task types.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.change
import fleet.protocol.run.RunTask
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** The configuration that runs [task] in [root], made for [owner]. */
interface RunTaskConfigurationEntity : LegacyEntity {
  var task: RunTask
  var owner: Entity
  var root: SharedProjectRootEntity
}

/** Runs the tasks of the types it knows (a backend adds one): the command lines to run one after another, null for another type. */
interface RunTaskRunner : Entity {
  fun commandLines(task: RunTask): List<List<String>>?
}

suspend fun getOrCreateRunTaskConfiguration(task: RunTask, owner: Entity, root: SharedProjectRootEntity): RunTaskConfigurationEntity = change {
  byEntityType(RunTaskConfigurationEntity::class).firstOrNull { it.task == task && it.root == root } ?: new(RunTaskConfigurationEntity::class) {
    this.task = task
    this.owner = owner
    this.root = root
  }
}

/** The executable file [program] names: a path, or a name found on the PATH; null when this machine has none. */
fun findProgram(program: String): Path? =
  (if (File.separator in program) listOf(Path.of(program)) else System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }.map { Path.of(it, program) })
    .firstOrNull { Files.isRegularFile(it) && Files.isExecutable(it) }
