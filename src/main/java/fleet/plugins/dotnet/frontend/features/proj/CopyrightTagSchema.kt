/*
 * Reads the builder's data through the invoke operator, discarding the value.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object CopyrightTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    tag.data
  }
}
