// Stand-in for the host's run panel (fleet.frontend.run.api): runs a configuration's task as processes and records each run.
package fleet.frontend.run.api

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.run.api.RunTaskConfigurationEntity
import fleet.common.run.api.RunTaskRunner
import fleet.common.run.api.findProgram
import fleet.kernel.change
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A command line run for [configuration]: [state] is `running`, `exit code N`, `program missing: P` or why it did not run. */
interface RunEntity : LegacyEntity {
  var configuration: RunTaskConfigurationEntity
  var commandLine: List<String>
  var state: String
  var output: String
}

/**
 * Runs the configuration's task: the runner of its type gives the command lines, each starts as a process in the task's
 * working folder when its program is on this machine; a missing program or a failed step ends the run.
 */
suspend fun runConfigNode(configuration: RunTaskConfigurationEntity, keepSelektedState: Boolean = true) {
  val task = configuration.task
  suspend fun record(commandLine: List<String>, state: String) = change {
    new(RunEntity::class) {
      this.configuration = configuration
      this.commandLine = commandLine
      this.state = state
      output = ""
    }
  }
  val commandLines = byEntityType(RunTaskRunner::class).firstNotNullOfOrNull { it.commandLines(task) }
  if (commandLines.isNullOrEmpty()) {
    record(emptyList(), if (commandLines == null) "no runner for ${task.type}" else "nothing to run")
    return
  }
  for (commandLine in commandLines) {
    val program = findProgram(commandLine.first())
    val run = record(commandLine, if (program == null) "program missing: ${commandLine.first()}" else "running")
    if (program == null) return
    val (state, output) = withContext(Dispatchers.IO) {
      runCatching {
        val process = ProcessBuilder(listOf(program.toString()) + commandLine.drop(1)).directory(task.workingDirectory.toNioPath().toFile())
          .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        "exit code ${process.waitFor()}" to output
      }.getOrElse { "failed to start: ${it.message}" to "" }
    }
    change {
      run.output = output
      run.state = state
    }
    if (state != "exit code 0") return
  }
}
