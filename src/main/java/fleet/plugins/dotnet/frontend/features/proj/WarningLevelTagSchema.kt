/*
 * Calls the builder's data with the five strings "0" through "4", inside with(tag).
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object WarningLevelTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    with(tag) { data("0", "1", "2", "3", "4") }
  }
}
