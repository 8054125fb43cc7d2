/*
 * Schema builder declaring an Include attribute and Private and HintPath child tags.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val ReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
  tag("Private") {
    data
  }
  tag("HintPath") {
    data
  }
}
