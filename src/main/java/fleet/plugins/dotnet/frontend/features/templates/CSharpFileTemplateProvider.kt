/*
 * Supplies the C# new-file templates: class, interface, record, struct, enum and an empty file.
 * Each template object fills its body with the entered name and hands it to substituteIdentifier.
 * That helper rejects names with non-identifier characters, adds a file-scoped namespace line when
 * the parent folder resolves to one, and turns the <caret> marker into an offset. The provider
 * keeps no state.
 */
package fleet.plugins.dotnet.frontend.features.templates

import fleet.api.FileAddress
import fleet.api.parent
import fleet.common.code.packages.findPackage
import fleet.frontend.template.FileTemplate
import fleet.frontend.template.FileTemplateProvider
import fleet.plugins.dotnet.frontend.cSharpMediaType
import noria.model.ActionContext

object CSharpFileTemplateProvider : FileTemplateProvider {
  /**
   * The same list is returned for every fileAddress; the address only matters once a template is
   * applied.
   */
  override fun templates(fileAddress: FileAddress?): List<FileTemplate> = listOf(
    Class,
    Interface,
    Record,
    Struct,
    Enum,
    File,
  )

  object Class : FileTemplate {
    override val name: String get() = "Class"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        """
              public class $name {
                <caret>
              }
              """.trimIndent()
      }
  }

  object Interface : FileTemplate {
    override val name: String get() = "Interface"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        """
        public interface $name {
          <caret>
        }
        """.trimIndent()
      }
  }

  object Record : FileTemplate {
    override val name: String get() = "Record"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        """
              public record $name(<caret>);
              """.trimIndent()
      }
  }

  object Struct : FileTemplate {
    override val name: String get() = "Struct"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        """
              public struct $name {
                <caret>
              }
              """.trimIndent()
      }
  }

  object Enum : FileTemplate {
    override val name: String get() = "Enum"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        """
              public enum $name {
                <caret>
              }
              """.trimIndent()
      }
  }

  /**
   * With an empty body there is no <caret> marker, so indexOf gives -1 and that value becomes the
   * caret position.
   */
  object File : FileTemplate {
    override val name: String get() = "File"
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result? =
      substituteIdentifier(name, fileAddress) {
        ""
      }
  }

  // Prefixes the body with the namespace of the containing folder, if any, and extracts the caret marker position.
  private suspend fun substituteIdentifier(identifier: String, fileAddress: FileAddress?, body: () -> String): FileTemplate.Result {
    // A space in "My Class" or the dot in "A.B" yields emptyResult; an empty name passes, since
    // any over no characters is false.
    if (hasForbiddenCharacter(identifier)) {
      return FileTemplate.emptyResult
    }
    // The namespace is looked up for the folder that will hold the new file, not for the file
    // itself.
    val address = fileAddress?.parent()
    val packageStatement = findPackage(address, cSharpMediaType)?.let {
      "namespace $it;\n\n"
    } ?: ""
    val finalText = packageStatement + body()
    // The offset is read before the marker is stripped and equals its place in the stripped text:
    // "namespace A;\n\n" (14 chars) plus "public record X(" (16) gives 30.
    val caretPos = finalText.indexOf("<caret>")
    return FileTemplate.Result(finalText.replace("<caret>", ""), caretPos.toLong())
  }

  private fun hasForbiddenCharacter(name: String) = name.any { !Character.isJavaIdentifierPart(it) }
}
