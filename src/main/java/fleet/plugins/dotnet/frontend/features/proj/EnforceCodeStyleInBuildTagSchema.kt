/*
 * Through the invoke operator, reads the builder's boolean data and drops it.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal object EnforceCodeStyleInBuildTagSchema : (XmlSchemeBuilder) -> Unit {
  override operator fun invoke(tag: XmlSchemeBuilder) {
    tag.booleanData
  }
}
