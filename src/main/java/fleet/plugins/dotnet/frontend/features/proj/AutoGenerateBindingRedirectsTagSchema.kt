/*
 * Applied to a builder, reads its boolean data; nothing is kept from the read.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object AutoGenerateBindingRedirectsTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      booleanData
    }
  }
}
