package fleet.plugins.dotnet.frontend.features.proj

/**
 * Holds no state, so each invocation reads data again from the builder it receives.
 */
internal object MsbuildProjSchemaLambda47 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      data
    }
  }
}
