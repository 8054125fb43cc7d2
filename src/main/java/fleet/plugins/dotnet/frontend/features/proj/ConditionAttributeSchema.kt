/*
 * Applied to a builder, requests an attribute named Condition from it; any result is discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object ConditionAttributeSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      attribute("Condition")
    }
    with(builder) {
      attribute("Condition")
    }
  }
}
