// Stand-in for the host's code insight protocol (fleet.api.codeinsight): the icons of completion items.
package fleet.api.codeinsight

object FileTypesProtocolIcons {
  const val nuget = "nuget"
  const val dotnetProject = "dotnetProject"
}
