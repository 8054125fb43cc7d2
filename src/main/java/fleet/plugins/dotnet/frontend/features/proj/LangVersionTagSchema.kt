package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object LangVersionTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      // Same shape as TargetFrameworkTagSchema and TargetFrameworksTagSchema, with the lang-version handler.
      builder.data(::langVersionDataSmartHandler)
    }
  }
}
