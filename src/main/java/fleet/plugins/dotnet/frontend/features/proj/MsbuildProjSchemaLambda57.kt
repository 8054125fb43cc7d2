package fleet.plugins.dotnet.frontend.features.proj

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
