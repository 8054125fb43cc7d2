package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Reads only booleanData from the builder and makes no attribute call.
 */
internal object MsbuildProjSchemaLambda53 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      booleanData
    }
  }
}
