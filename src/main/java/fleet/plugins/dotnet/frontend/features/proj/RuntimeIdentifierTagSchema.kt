package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Same single step as PackageProjectUrlTagSchema, a read of builder.data.
 */
internal object RuntimeIdentifierTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    builder.data
  }
}
