package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda50 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    // with serves only as a receiver scope, and its result is ignored.
    with(it) {
      data
    }
  }
}
