package fleet.plugins.dotnet.frontend.features.proj

/**
 * Declares just an Include attribute, with no child tags.
 */
private val IncludeOnlyTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
}
