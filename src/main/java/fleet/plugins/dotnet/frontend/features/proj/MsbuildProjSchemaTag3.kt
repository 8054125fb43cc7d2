package fleet.plugins.dotnet.frontend.features.proj

internal object MsbuildProjSchemaTag3 : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    // tag.data is read rather than called, so this tag lists no choices.
    tag.data
  }
}
