package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object MsbuildProjSchemaLambda45 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      attribute("Condition")
    }
    // Both blocks use the one builder passed in, and attribute("Condition") is called before data
    // is read.
    with(it) {
      data
    }
  }
}
