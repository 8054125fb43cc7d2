package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Same body as OptimizeTagSchema.
 */
internal val DebugSymbolsTagSchema: XmlSchemeBuilder.() -> Unit = {
  booleanData
}
