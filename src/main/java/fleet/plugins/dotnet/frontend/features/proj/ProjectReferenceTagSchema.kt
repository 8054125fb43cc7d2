package fleet.plugins.dotnet.frontend.features.proj

/**
 * Only Include gets a smart handler; Project and Name are plain attributes.
 */
private val ProjectReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include", false, ::projectReferenceIncludeAttributeSmartHandler)
  attribute("Project")
  attribute("Name")
}
