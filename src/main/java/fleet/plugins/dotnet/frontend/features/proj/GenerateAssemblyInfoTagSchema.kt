/*
 * Applied to a builder, reads its boolean data and discards the value.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object GenerateAssemblyInfoTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      booleanData
    }
  }
}
