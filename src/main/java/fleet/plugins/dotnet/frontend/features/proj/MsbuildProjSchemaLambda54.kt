package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda54 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      attribute("Condition")
    }
    // Runs after attribute("Condition"), and both blocks share the one builder passed in.
    with(it) {
      data
    }
  }
}
