package fleet.plugins.dotnet.frontend.features.proj

internal object SchemaTagBlock17 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    builder.data
  }
}
