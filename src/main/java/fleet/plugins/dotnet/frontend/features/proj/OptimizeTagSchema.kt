/*
 * A receiver lambda rather than an object: reads booleanData on the builder.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

internal val OptimizeTagSchema: XmlSchemeBuilder.() -> Unit = {
  booleanData
}
