package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Returns Unit, so callers get nothing back except through the builder.
 */
internal object MsbuildProjSchemaLambda59 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      booleanData
    }
  }
}
