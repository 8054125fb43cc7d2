// Stand-in for the host's themed components: text and list cells (fleet.compose.theme.components).
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import androidx.compose.ui.unit.dp
import noria.model.ThemeKey

/** Where a text too long for its place is cut. */
enum class Trim(val overflow: TextOverflow) { Start(TextOverflow.StartEllipsis), Middle(TextOverflow.MiddleEllipsis), End(TextOverflow.Ellipsis) }

@Composable
fun UiText(text: AnnotatedString, modifier: Modifier = Modifier, trim: Trim = Trim.End) =
  BasicText(text, modifier, maxLines = 1, overflow = trim.overflow)

@Composable
fun UiText(text: String, color: Color = Theme[ThemeKeys.text], modifier: Modifier = Modifier) =
  UiText(AnnotatedString(text, SpanStyle(color)), modifier)

/** Finds the indices of a text's characters that a query matched, or null when it does not match. */
fun interface Matcher {
  fun match(text: String): List<Int>?
}

/** [text] in [color], the characters [matcher] matched in bold. */
fun buildStringWithMatcher(text: String, matcher: Matcher, color: Color): AnnotatedString {
  val matched = matcher.match(text).orEmpty().toSet()
  return buildAnnotatedString {
    withStyle(SpanStyle(color)) {
      text.forEachIndexed { i, c -> if (i in matched) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(c) } else append(c) }
    }
  }
}

/** How a list or tree row is drawn: selected, enabled. */
open class ItemOpts(val isSelected: Boolean = false, val isEnabled: Boolean = true)

data class ItemCellColors(val background: Color, val text: Color, val secondaryText: Color)

fun popupItemCellColors(itemOpts: ItemOpts): ItemCellColors =
  if (itemOpts.isSelected) ItemCellColors(Theme[ThemeKeys.selectionBackground], Theme[ThemeKeys.textSelected], Theme[ThemeKeys.textSelected])
  else ItemCellColors(Color.Transparent, Theme[ThemeKeys.text], Theme[ThemeKeys.textDimmed])

class ThemedAnnotatedStringBuilder internal constructor(private val builder: AnnotatedString.Builder) {
  val theme: Theme get() = Theme

  fun text(text: String, color: Color? = null) = builder.withStyle(SpanStyle(color ?: Color.Unspecified)) { append(text) }
}

fun buildThemedAnnotatedString(f: ThemedAnnotatedStringBuilder.() -> Unit): AnnotatedString =
  buildAnnotatedString { ThemedAnnotatedStringBuilder(this).f() }

/** An icon. The host's art is missing: a plain solid shape, one colour per kind of icon ([key]). */
@Composable
fun Icon(key: ThemeKey<String>, modifier: Modifier = Modifier) =
  Box(modifier.size(14.dp).background(Color.hsv((key.id.hashCode() and 0x7fffffff) % 360f, 0.6f, 0.8f), RoundedCornerShape(3.dp)))
