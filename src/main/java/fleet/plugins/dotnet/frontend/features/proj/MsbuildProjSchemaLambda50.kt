package fleet.plugins.dotnet.frontend.features.proj

internal object MsbuildProjSchemaLambda50 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    // with serves only as a receiver scope, and its result is ignored.
    with(it) {
      data
    }
  }
}
