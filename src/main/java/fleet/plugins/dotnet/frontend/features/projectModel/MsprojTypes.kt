package fleet.plugins.dotnet.frontend.features.projectModel

/** The extensions of the MSBuild project files a solution holds. */
object MsprojTypes {
  val commonDotnetMsProjTypes = setOf("csproj", "fsproj", "vbproj")
}
