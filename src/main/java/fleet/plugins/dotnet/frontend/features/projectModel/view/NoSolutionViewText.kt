/*
 * Appends a fixed prompt to open a solution to a themed annotated-string builder, colored with the
 * theme's dimmed text key.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.keys.ThemeKeys

internal object NoSolutionViewText : (ThemedAnnotatedStringBuilder) -> Unit {
  override fun invoke(builder: ThemedAnnotatedStringBuilder) {
    builder.text("Open solution to enable code-insight features", color = builder.theme[ThemeKeys.textDimmed])
  }
}
