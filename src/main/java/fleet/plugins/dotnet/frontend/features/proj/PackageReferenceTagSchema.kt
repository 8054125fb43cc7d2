/*
 * Schema builder for PackageReference tags, where the Include and Version attributes each get
 * their own smart handler, passed as function references.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val PackageReferenceTagSchema: XmlSchemeBuilder.() -> Unit = {
  attribute("Include", false, ::packageReferenceIncludeAttributeSmartHandler)
  attribute("Version", false, ::packageVersionAttributeSmartHandler)
  tag("PrivateAssets") { data }
  tag("IncludeAssets") { data }
}
