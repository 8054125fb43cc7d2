/*
 * Applied to a builder, calls its data with the four strings "msil", "x86", "amd64" and "ia64".
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object ProcessorArchitectureTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    with(tag) { data("msil", "x86", "amd64", "ia64") }
  }
}
