// Stand-in for the host's file templates (fleet.frontend.template).
package fleet.frontend.template

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionContext

/** A kind of new file: [apply] gives the text of a new file called [name] at [fileAddress]. */
interface FileTemplate {
  val name: String

  suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): Result?

  /** The file's text and where the caret goes in it (-1: nowhere). */
  data class Result(val text: String, val caretOffset: Long)

  companion object {
    val emptyResult = Result("", -1)
  }
}

fun interface FileTemplateProvider {
  fun templates(fileAddress: FileAddress?): List<FileTemplate>
}

/** The templates of new files with the extension [extension]. */
interface FileTemplateProviderEntity : LegacyEntity {
  var extension: String
  var provider: FileTemplateProvider
}

fun ContributionScope.fileTemplateProvider(extension: String, provider: FileTemplateProvider) {
  new(FileTemplateProviderEntity::class) {
    this.extension = extension
    this.provider = provider
  }
}

fun fileTemplateProviders(extension: String): List<FileTemplateProvider> =
  byEntityType(FileTemplateProviderEntity::class).filter { it.extension == extension }.map { it.provider }
