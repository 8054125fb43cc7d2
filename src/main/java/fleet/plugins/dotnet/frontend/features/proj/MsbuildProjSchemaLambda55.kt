package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Unlike its neighbours, this callback never reads data or booleanData.
 */
internal object MsbuildProjSchemaLambda55 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      attribute("Condition")
    }
    with(it) {
      attribute("Condition")
    }
  }
}
