// Stand-in for the host's goto panel (fleet.frontend.ui.gotoPanel): providers search, the panel lists what they found.
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Matcher
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.popupItemCellColors
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.Overlay
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.closeDialogAction
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.flow.Flow
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.performAction
import noria.ui.components.FocusTargetScope
import noria.ui.components.LocalInputFocus
import noria.ui.components.TextInputModel
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel

/**
 * Plug-ins register a panel kind as an entity that pairs an ID with a factory and the contributing
 * plug-in's scope. performGotoPanelAction takes the first registered of the given IDs, throws
 * IllegalArgumentException when none is registered, and sets the window's overlay to a GotoPanel.
 * That panel asks the factory for a new provider on every recomposition and binds its query model
 * to the input focus while it is shown. Whenever the query text changes it reruns the search with
 * no options and a limit of 100, showing the latest value the flow emits. Simple-list providers
 * keep the items that GotoMatcher matches in order, ignoring case; choosing one closes the overlay
 * before onConfirm runs.
 */
enum class GotoProviderSearchOption { IncludeNonProjectItems }

/** Makes the provider of a panel kind for the context the panel opens in. */
interface GotoProviderFactory<R> {
  val name: String
  val plaqueText: String?

  @Composable
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>

  data class ID(val id: String)
}

/** Searches for what the typed query finds ([search]) and draws it ([results]). */
abstract class GotoProvider<R> {
  /** The scope of the plug-in that registered the provider. */
  lateinit var myPluginScope: PluginScope

  abstract suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<R>

  open fun emptyText(): String = "Nothing found"

  @Composable
  abstract fun FocusTargetScope.results(result: R)
}

/** Case-insensitive: the query's characters appear in the name in order. */
class GotoMatcher(val query: String) {
  fun toMatcher(): Matcher = Matcher { text ->
    var from = 0
    query.map { c -> text.indexOf(c, from, ignoreCase = true).takeIf { it >= 0 }?.also { from = it + 1 } ?: return@Matcher null }
  }

  fun matches(text: String): Boolean = toMatcher().match(text) != null
}

class GotoProviderWithListResult<T>(val items: List<T>, val queryString: String, val matcher: GotoMatcher)

/** A provider whose results are a list of named items; choosing one closes the panel and confirms it. */
abstract class GotoProviderWithSimpleList<T> : GotoProvider<GotoProviderWithListResult<T>>() {
  abstract fun itemName(item: T): String

  abstract fun onConfirm(actionContext: ActionContext, confirmedItem: T)

  @Composable
  override fun FocusTargetScope.results(result: GotoProviderWithListResult<T>) {
    val items = result.items.filter { result.matcher.matches(itemName(it)) }
    if (items.isEmpty()) return UiText(emptyText(), Theme[ThemeKeys.textDimmed])
    val model = listModel(
      items = items,
      keyFn = { itemName(it) },
      listViewOptions = ListViewOptions(focusOnStartup = true),
      onElementChosen = { chosen ->
        actionContext.performAction(closeDialogAction)
        onConfirm(actionContext, chosen.first())
        Propagate.STOP
      },
    ) { item, opts ->
      gotoPanelListCell(opts) {
        Spacer(Modifier.width(gotoPanelPadding))
        UiText(buildStringWithMatcher(itemName(item), result.matcher.toMatcher(), popupItemCellColors(opts).text))
      }
    }
    InnerList(model, focusable = true)
  }
}

val gotoPanelPadding: Dp = 8.dp

@Composable
fun gotoPanelListCell(itemOpts: ItemOpts, content: @Composable RowScope.() -> Unit) =
  Row(Modifier.fillMaxWidth().height(24.dp).background(popupItemCellColors(itemOpts).background), verticalAlignment = Alignment.CenterVertically, content = content)

/** A kind of goto panel a plug-in contributed. */
interface GotoProviderFactoryEntity : LegacyEntity {
  var factoryId: GotoProviderFactory.ID
  var factory: GotoProviderFactory<*>
  var pluginScope: PluginScope
}

fun ContributionScope.gotoProviderFactory(id: GotoProviderFactory.ID, factory: GotoProviderFactory<*>) {
  new(GotoProviderFactoryEntity::class) {
    factoryId = id
    this.factory = factory
    pluginScope = contributorScope
  }
}

/** Opens the goto panel of the first of [ids] that is registered, in the context's window. */
fun performGotoPanelAction(ids: List<GotoProviderFactory.ID>, actionContext: ActionContext) {
  val entity = ids.firstNotNullOfOrNull { id -> byEntityType(GotoProviderFactoryEntity::class).firstOrNull { it.factoryId == id } }
               ?: throw IllegalArgumentException("no goto panel registered for $ids")
  val window = actionContext[FleetDataKeys.window] ?: lastFocusedWindow()
  val context = actionContext.put(FleetDataKeys.window, window)
  window.overlay = Overlay(entity.factory.name, context) {
    CompositionLocalProvider(localPluginScope provides entity.pluginScope) { GotoPanel(entity.factory, entity.pluginScope, context) }
  }
}

@Composable
private fun <R> GotoPanel(factory: GotoProviderFactory<R>, pluginScope: PluginScope, context: ActionContext) {
  val query = remember { TextInputModel() }
  val focus = LocalInputFocus.current
  DisposableEffect(focus) {
    focus.text = query
    onDispose { if (focus.text === query) focus.text = null }
  }
  val provider = with(factory) { NoriaContext.createProvider(context) }.also { it.myPluginScope = pluginScope }
  var result by remember { mutableStateOf<R?>(null) }
  LaunchedEffect(query.text) { provider.search(query.text, emptyMap(), 100).collect { result = it } }
  val scope = object : FocusTargetScope {
    override val actionContext = context
  }
  Column {
    UiText(factory.name + (factory.plaqueText?.let { "  $it" } ?: ""), Theme[ThemeKeys.textDimmed])
    UiText("› " + query.text, modifier = Modifier.padding(vertical = 4.dp))
    result?.let { with(provider) { scope.results(it) } }
  }
}
