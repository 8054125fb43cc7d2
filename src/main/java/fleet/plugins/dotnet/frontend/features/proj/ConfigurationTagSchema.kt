/*
 * Requests the Condition attribute from the builder, then reads its data; both results are
 * discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object ConfigurationTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      attribute("Condition")
    }
    with(builder) {
      data
    }
  }
}
