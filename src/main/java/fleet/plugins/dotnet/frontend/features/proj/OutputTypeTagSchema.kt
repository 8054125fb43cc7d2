/*
 * Calls the builder's data with four fixed strings, from Library to Winexe, in order.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object OutputTypeTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    with(tag) { data("Library", "Exe", "Module", "Winexe") }
  }
}
