/*
 * Reads the builder's data through invoke; the value is discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object DescriptionTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    tag.data
  }
}
