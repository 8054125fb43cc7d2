package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object SchemaTagBlock15 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    // Reads booleanData, where the sibling blocks read data.
    builder.booleanData
  }
}
