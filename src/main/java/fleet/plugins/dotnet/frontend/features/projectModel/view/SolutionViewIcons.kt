/*
 * Theme keys for the solution view's icons, each pairing a theme id with a short name. Folder and
 * file use generic ids outside the dotnet group, while the header, solution, project, C# file,
 * dependency and reference icons use dotnet ids.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import noria.model.ThemeKey

/**
 * The icons of the solution view: the tool's own, and one per kind of item.
 */
object SolutionViewIcons {
  val solutionViewHeader = ThemeKey("icons.dotnet.solutionView", "solution-view")
  val solution = ThemeKey("icons.dotnet.solution", "solution")
  val solutionFolder = ThemeKey("icons.dotnet.solutionFolder", "solution-folder")
  val project = ThemeKey("icons.dotnet.project", "project")
  val folder = ThemeKey("icons.folder", "folder")
  val file = ThemeKey("icons.file", "file")
  val csharpFile = ThemeKey("icons.dotnet.csharp", "csharp")
  val dependencies = ThemeKey("icons.dotnet.dependencies", "dependencies")
  val packageReference = ThemeKey("icons.dotnet.package", "package")
  val projectReference = ThemeKey("icons.dotnet.projectReference", "project-reference")
}
