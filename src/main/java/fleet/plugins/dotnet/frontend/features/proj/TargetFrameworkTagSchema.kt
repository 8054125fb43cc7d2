package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object TargetFrameworkTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    // data is a member extension, so the builder is both dispatch and extension receiver
    with(builder) {
      // Passes the single-target handler by reference; TargetFrameworksTagSchema passes the multiple-target
      // one.
      builder.data(::singleTargetFrameworkDataSmartHandler)
    }
  }
}
