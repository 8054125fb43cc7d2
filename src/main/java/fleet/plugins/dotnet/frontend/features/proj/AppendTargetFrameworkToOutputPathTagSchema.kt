/*
 * Applied to a builder, reads its boolean data; the value read is discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object AppendTargetFrameworkToOutputPathTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      booleanData
    }
  }
}
