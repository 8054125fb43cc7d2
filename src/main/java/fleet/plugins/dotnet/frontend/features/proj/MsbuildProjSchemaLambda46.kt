package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda46 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      // The value read here is discarded, so only the getter call matters.
      data
    }
  }
}
