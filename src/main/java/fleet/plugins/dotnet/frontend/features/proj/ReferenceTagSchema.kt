package fleet.plugins.dotnet.frontend.features.proj

/**
 * Declares an Include attribute, with Private and HintPath child tags holding data.
 */
private val ReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
  tag("Private") {
    data
  }
  tag("HintPath") {
    data
  }
}
