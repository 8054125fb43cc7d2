package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Holds no fields, so the one instance is shared by every caller.
 */
internal object MsbuildProjSchemaLambda43 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      data
    }
  }
}
