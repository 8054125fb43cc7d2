/*
 * Schema builder with three attributes, where only Include is wired to a smart handler and Project
 * and Name are declared bare.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val ProjectReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include", false, ::projectReferenceIncludeAttributeSmartHandler)
  attribute("Project")
  attribute("Name")
}
