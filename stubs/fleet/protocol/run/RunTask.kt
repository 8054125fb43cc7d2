// Stand-in for the host's run tasks (fleet.protocol.run).
package fleet.protocol.run

import fleet.api.FileAddress
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A task to run: its [type] tells which runner reads its [data]. */
@Serializable
data class RunTask(val name: String, val type: String, val workingDirectory: FileAddress, val data: JsonElement)
