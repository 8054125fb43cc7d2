package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Holds no state, so every invocation performs the same single booleanData read.
 */
internal object MsbuildProjSchemaLambda62 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      booleanData
    }
  }
}
