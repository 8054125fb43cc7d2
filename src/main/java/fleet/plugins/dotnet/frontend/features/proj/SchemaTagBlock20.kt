package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object SchemaTagBlock20 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      // with(builder) supplies the dispatch receiver that the member extension data needs, as in
      // SchemaTagBlock19.
      builder.data(::multipleTargetFrameworkDataSmartHandler)
    }
  }
}
