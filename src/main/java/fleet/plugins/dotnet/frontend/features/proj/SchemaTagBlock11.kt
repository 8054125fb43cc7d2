package fleet.plugins.dotnet.frontend.features.proj

internal object SchemaTagBlock11 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    builder.data
  }
}
