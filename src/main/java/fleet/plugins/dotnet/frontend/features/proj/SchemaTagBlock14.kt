package fleet.plugins.dotnet.frontend.features.proj

internal object SchemaTagBlock14 : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    builder.data
  }
}
