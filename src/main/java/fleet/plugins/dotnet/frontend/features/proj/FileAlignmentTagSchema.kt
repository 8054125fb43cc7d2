/*
 * Calls the builder's data with five fixed numeric strings, kept as text, smallest first.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object FileAlignmentTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      data("512", "1024", "2048", "4096", "8192")
    }
  }
}
