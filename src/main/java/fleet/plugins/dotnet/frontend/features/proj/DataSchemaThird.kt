package fleet.plugins.dotnet.frontend.features.proj

/**
 * Declares plain data rather than booleanData, with no attributes or child tags.
 */
internal val DataSchemaThird: XmlSchemeBuilder.() -> Unit = {
  data
}
