package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Reads the builder's data; the value itself is discarded.
 */
 object ImplicitUsingsTagSchema : (XmlSchemeBuilder) -> Unit {
  override fun invoke(tag : XmlSchemeBuilder) {
    // The getter still runs on every invoke; its result goes nowhere.
    tag.data
  }
}
