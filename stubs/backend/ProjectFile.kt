// Stand-in for the .NET backend: what it reads of a project file.
package backend

import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** A project file ([path]): the SDK its `Project` names, and its properties (the `PropertyGroup` children). */
class ProjectFile(val path: Path) {
  private val project: Element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(path.toFile()).documentElement

  val sdk: String? = project.getAttribute("Sdk").ifEmpty { null }

  val properties: Map<String, String> = project.childElements("PropertyGroup").flatMap { it.childElements(null) }
    .associate { it.tagName to it.textContent.trim() }

  /** The technology of the project, as usage statistics name it: from its SDK, or from its type for an old-style one. */
  val technology: String
    get() = when {
      sdk == null -> if (properties["ProjectTypeGuids"].orEmpty().contains(webProjectGuid, ignoreCase = true)) "Web Classic" else ".NET Classic"
      sdk.endsWith(".Web") || sdk.endsWith(".Razor") || sdk.contains("Blazor") -> "Web Core"
      properties["UseMaui"] == "true" -> "MAUI"
      properties["UseWPF"] == "true" -> "WPF"
      properties["UseWindowsForms"] == "true" -> "WindowsForms Core"
      else -> ".NET Core"
    }

  /** The target frameworks: `TargetFrameworks`, else `TargetFramework`, else an old-style `TargetFrameworkVersion`. */
  val targetFrameworks: List<String>
    get() = properties["TargetFrameworks"]?.split(';')?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: listOfNotNull(properties["TargetFramework"] ?: properties["TargetFrameworkVersion"]?.let { "net" + it.removePrefix("v").replace(".", "") })

  /** The items named [tag] in the `ItemGroup`s. */
  fun items(tag: String): List<Element> = project.childElements("ItemGroup").flatMap { it.childElements(tag) }

  companion object {
    val extensions = setOf("csproj", "fsproj", "vbproj")
    private const val webProjectGuid = "349C5851-65DF-11DA-9384-00065B846F21"
  }
}

private fun Element.childElements(name: String?): List<Element> =
  (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { name == null || it.tagName == name }
