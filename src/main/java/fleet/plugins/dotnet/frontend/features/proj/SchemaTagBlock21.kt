package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object SchemaTagBlock21 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      // Same shape as SchemaTagBlock19 and SchemaTagBlock20, with the lang-version handler.
      builder.data(::langVersionDataSmartHandler)
    }
  }
}
