/*
 * Schema builder for a tag whose only declared content is an Include attribute.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val IncludeOnlyTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include")
}
