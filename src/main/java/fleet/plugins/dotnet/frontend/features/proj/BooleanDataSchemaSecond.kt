package fleet.plugins.dotnet.frontend.features.proj

/**
 * Same body as BooleanDataSchemaFirst, but internal, so visible across the module.
 */
internal val BooleanDataSchemaSecond: XmlSchemeBuilder.() -> Unit = {
  booleanData
}
