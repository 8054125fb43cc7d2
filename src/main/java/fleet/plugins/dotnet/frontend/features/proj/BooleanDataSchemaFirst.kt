package fleet.plugins.dotnet.frontend.features.proj

/**
 * Declares boolean data content only, with no attributes or child tags.
 */
private val BooleanDataSchemaFirst: XmlSchemeBuilder.() -> Unit = {
  booleanData
}
