// Stand-in for the host's source locations (fleet.api).
package fleet.api

import andel.text.TextRange

/** An offset in the document at [file]. */
data class SourcePosition(val file: FileDescriptor, val offset: Long)

/** A range in the document at [file]. */
data class SourceRange(val file: FileDescriptor, val range: TextRange) {
  constructor(position: SourcePosition) : this(position.file, TextRange(position.offset, position.offset))
}
