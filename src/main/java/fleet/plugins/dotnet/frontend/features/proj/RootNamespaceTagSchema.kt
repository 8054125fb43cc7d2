/*
 * A lambda with the builder as receiver that reads its data property.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val RootNamespaceTagSchema: XmlSchemeBuilder.() -> Unit = {
  data
}
