/*
 * Applied to a builder, reads its plain data and discards the value.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object AssemblyVersionTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(builder: XmlSchemeBuilder) {
    with(builder) {
      data
    }
  }
}
