// Stand-in for the host's utilities (fleet.util.serialization).
package fleet.util.serialization

import kotlinx.serialization.json.Json

val defaultJson: Json = Json {
  ignoreUnknownKeys = true
  encodeDefaults = true
}
