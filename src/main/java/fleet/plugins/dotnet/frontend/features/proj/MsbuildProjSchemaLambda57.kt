package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Holds no fields, so the one instance can serve any number of builders.
 */
internal object MsbuildProjSchemaLambda57 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      booleanData
    }
  }
}
