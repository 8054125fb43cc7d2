package fleet.plugins.dotnet.common.api

import kotlinx.coroutines.channels.ReceiveChannel

data class LangVersionItem(val languageId: String, val description: String)

data class FrameworkItem(val frameworkId: String)

enum class AddReferenceItemStatus {
  None,
  ExistingLibrary,
  ProjectWillAddCircular,
  IncompatibleFramework,
  AlreadyAdded,
  ReferenceToSelf,
  Missing,
}

/**
 * A project that a project reference can name: its name as shown, why it may not fit, and its file.
 */
data class ProjectReferenceItem(val presentation: String, val status: AddReferenceItemStatus, val path: String?)

data class PackageVersionItem(val version: String, val isPrerelease: Boolean)

/**
 * Items that arrive in batches, as the backend finds them.
 */
class CompletionBatches<T>(val channel: ReceiveChannel<CompletionBatch<T>>)

data class CompletionBatch<T>(val items: List<T>)

/**
 * The answer for a project file: [value] is null when the backend has nothing for it, and
 * [isProjectAttached] tells whether the file is a project of the opened solution.
 */
data class MsBuildProjectCompletionResponse<T>(val isProjectAttached: Boolean, val value: T?)
