package fleet.plugins.dotnet.frontend.features.proj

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
