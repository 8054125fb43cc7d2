package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * As a singleton, the same instance can go wherever a builder callback is expected.
 */
internal object MsbuildProjSchemaLambda49 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      data
    }
  }
}
