/*
 * Reads the builder's boolean data directly, without a with block; the value is discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object Prefer32BitTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    builder.booleanData
  }
}
