/*
 * Schema builder declaring an Include attribute plus Generator and LastGenOutput child tags.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val ItemGroupItemSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
  tag("Generator") { data }
  tag("LastGenOutput") { data }
}
