/*
 * Calls the builder's data with three fixed strings: prompt, send and none.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object ErrorReportTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    with(tag) { data("prompt", "send", "none") }
  }
}
