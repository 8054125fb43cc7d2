/*
 * Reads the builder's boolean data on invoke, discarding the value.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object EnableDefaultItemsTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    tag.booleanData
  }
}
