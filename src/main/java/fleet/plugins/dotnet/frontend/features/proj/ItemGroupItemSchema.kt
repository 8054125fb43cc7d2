package fleet.plugins.dotnet.frontend.features.proj

/**
 * Declares an Include attribute plus Generator and LastGenOutput child tags holding data.
 */
private val ItemGroupItemSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
  tag("Generator") { data }
  tag("LastGenOutput") { data }
}
