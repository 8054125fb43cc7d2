package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object TargetFrameworksTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      // with(builder) supplies the dispatch receiver that the member extension data needs, as in
      // TargetFrameworkTagSchema.
      builder.data(::multipleTargetFrameworkDataSmartHandler)
    }
  }
}
