// Stand-in for the host's navigation: files in an action context (fleet.frontend.navigation).
package fleet.frontend.navigation

import fleet.api.FileAddress

enum class ContextFileType { File, Directory, Unknown }

/** A file an action works on, e.g. one selected in a tree. */
data class ContextFile(val fileAddress: FileAddress, val type: ContextFileType)
