package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda44 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      attribute("Condition")
    }
    // This block runs after attribute("Condition") on the same builder, so that call always comes
    // first.
    with(it) {
      data
    }
  }
}
