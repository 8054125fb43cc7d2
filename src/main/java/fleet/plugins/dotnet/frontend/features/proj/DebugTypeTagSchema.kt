/*
 * Calls the builder's data with five fixed strings, from full to none, in that order.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object DebugTypeTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    with(tag) { data("full", "pdbonly", "portable", "embedded", "none") }
  }
}
