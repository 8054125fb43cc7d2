/*
 * Reads the builder's boolean data through the invoke operator; the value is discarded.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object EnableDefaultCompileItemsTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    tag.booleanData
  }
}
