// Stand-in for the clipboard's formats (noria.windowManagement.extensions).
package noria.windowManagement.extensions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import noria.windowManagement.api.Clipboard

/** A clipboard format of the MIME type [mimeType] whose values are kept as the JSON of [serializer]. */
class SerializableClipboardFormat<T>(val mimeType: String, private val serializer: KSerializer<T>) {
  fun encode(value: T): String = Json.encodeToString(serializer, value)

  fun decode(text: String): T = Json.decodeFromString(serializer, text)
}

fun <T> Clipboard.serializableFormat(mimeType: String, serializer: KSerializer<T>): SerializableClipboardFormat<T> =
  SerializableClipboardFormat(mimeType, serializer)
