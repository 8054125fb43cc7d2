/*
 * Reads the builder's plain data when invoked; the value is not kept.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object AuthorsTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      data
    }
  }
}
