package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Same body as BooleanDataSchemaFirst.
 */
internal val BooleanDataSchemaSecond: XmlSchemeBuilder.() -> Unit = {
  booleanData
}
