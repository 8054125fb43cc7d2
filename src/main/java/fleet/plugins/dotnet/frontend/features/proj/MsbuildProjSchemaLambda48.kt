package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda48 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      // The result is unused, and the expression exists only to invoke the data getter.
      data
    }
  }
}
