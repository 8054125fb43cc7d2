// Stand-in for the system clipboard (noria.windowManagement.api).
package noria.windowManagement.api

import noria.windowManagement.extensions.SerializableClipboardFormat

/** The clipboard: at most one value per format. The host has one ([Clipboard.Companion]). */
interface Clipboard {
  fun <T> read(format: SerializableClipboardFormat<T>): T?

  /** Puts [value] in the clipboard as [format]; null takes that format out. */
  fun <T> write(format: SerializableClipboardFormat<T>, value: T?)

  companion object : Clipboard {
    private val contents = HashMap<String, String>()

    @Synchronized
    override fun <T> read(format: SerializableClipboardFormat<T>): T? = contents[format.mimeType]?.let { format.decode(it) }

    @Synchronized
    override fun <T> write(format: SerializableClipboardFormat<T>, value: T?) {
      if (value == null) contents.remove(format.mimeType) else contents[format.mimeType] = format.encode(value)
    }
  }
}
