package fleet.plugins.dotnet.frontend.features.proj

/**
 * Include and Version each get their own smart handler; asset tags hold data.
 */
private val PackageReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include", false, ::packageReferenceIncludeAttributeSmartHandler)
  attribute("Version", false, ::packageVersionAttributeSmartHandler)
  tag("PrivateAssets") { data }
  tag("IncludeAssets") { data }
}
