package fleet.plugins.dotnet.frontend.features.proj

import fleet.language.xml.XmlSchemeBuilder

/**
 * Holds no state, so each invocation reads data again from the builder it receives.
 */
internal object MsbuildProjSchemaLambda47 : Function1<XmlSchemeBuilder, Unit> {
  override fun invoke(it: XmlSchemeBuilder) {
    with(it) {
      data
    }
  }
}
