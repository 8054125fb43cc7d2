// Stand-in for the host's views (fleet.frontend.navigation): view types, opening a view in a window's tool panel.
package fleet.frontend.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.layout.LocalWindow
import fleet.frontend.layout.SharedLayoutId
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.localPluginScope
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewTypeId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import noria.model.Action
import noria.model.ActionId
import noria.model.Propagate
import noria.model.ThemeKey

/** A kind of view a plug-in registered ([viewType]): how it is named, its default location and how it opens. */
interface ViewTypeEntity : LegacyEntity {
  var typeId: ViewTypeId<*>
  var builder: ViewTypeBuilder<*>
  var pluginScope: PluginScope
}

/**
 * A view of type [typeId] showing [userEntity] (for a tool view: what its type's Open made for it, at [location] in
 * [window]'s tool panel); [shownAt] orders the views by when they were last shown.
 */
interface ViewEntity : LegacyEntity {
  var typeId: ViewTypeId<*>
  var window: WindowEntity?
  var userEntity: Entity
  var location: Any?
  var shownAt: Long
}

class ViewTypeBuilder<L> internal constructor(val serializer: KSerializer<L>) {
  var displayName: String = ""
  var icon: ThemeKey<String>? = null
  var defaultPosition: ToolPosition = ToolPosition.LeftPanelTop
  var navigateAcrossTabGroups: Boolean = false
  internal var default: DefaultLocation<L>? = null
  internal var open: (suspend CoroutineScope.(L) -> View<L>)? = null

  fun defaultLocation(build: DefaultLocationBuilder<L>.() -> DefaultLocation<L>) {
    default = DefaultLocationBuilder<L>().build()
  }

  fun Open(open: suspend CoroutineScope.(L) -> View<L>) {
    this.open = open
  }

  fun View(entity: Entity, renderer: (ViewBuilder<L>, ViewHandle<L>) -> Renderer): View<L> = fleet.frontend.navigation.View(entity, renderer)
}

/** The actions that open a view of the type: [newActions] a new one, [jumpActions] the one open (else a new one). */
class DefaultLocation<L>(val location: () -> L, val newActions: List<ActionId>, val jumpActions: List<ActionId>)

class DefaultLocationBuilder<L> internal constructor() {
  private val newActions = Triggers()
  private val jumpActions = Triggers()

  class Triggers {
    internal val ids = mutableListOf<ActionId>()

    fun trigger(id: ActionId) {
      ids += id
    }
  }

  fun defineNewAction(build: Triggers.() -> Unit) = newActions.build()

  fun defineJumpAction(build: Triggers.() -> Unit) = jumpActions.build()

  fun DefaultLocation(location: () -> L): DefaultLocation<L> = fleet.frontend.navigation.DefaultLocation(location, newActions.ids, jumpActions.ids)
}

class View<L>(val entity: Entity, val renderer: (ViewBuilder<L>, ViewHandle<L>) -> Renderer)

class ViewBuilder<L> internal constructor() {
  var sharedLayoutId: SharedLayoutId? = null
  var saveSensitive: Boolean = false
}

class ViewHandle<L> internal constructor(val typeId: ViewTypeId<L>)

class RenderOptions

/** How a view draws itself: [render] gives its content. */
class Renderer(build: Renderer.() -> Unit) {
  internal var content: @Composable () -> Unit = {}

  fun render(body: @Composable () -> Unit) {
    content = body
  }

  init {
    build()
  }
}

/** Tools close here with their window or when another view of their type replaces them: no other policy to set up. */
fun ViewBuilder<*>.setupToolClosingPolicy() {}

/** Registers a view type; its default location's new and jump actions open it in the context's window. */
fun <L> ContributionScope.viewType(id: ViewTypeId<L>, serializer: KSerializer<L>, build: ViewTypeBuilder<L>.() -> Unit) {
  val builder = ViewTypeBuilder(serializer).apply(build)
  val scope = contributorScope
  new(ViewTypeEntity::class) {
    typeId = id
    this.builder = builder
    pluginScope = scope
  }
  val default = builder.default ?: return
  fun open(trigger: ActionId, inOpened: Boolean) = Action(trigger, builder.displayName, { context ->
    launch { navigate(id, default.location(), ShowOpts(inOpenedViewOrScheduled = inOpened, focus = true, window = context[FleetDataKeys.window])) }
    Propagate.STOP
  })
  actions(*(default.newActions.map { open(it, false) } + default.jumpActions.map { open(it, true) }).toTypedArray())
}

/**
 * Opens a view of the type [typeId] at [location] in the tool panel of the window of [opts] (the last focused one by
 * default), in place of the view of that type shown there; with `inOpenedViewOrScheduled` the one shown stays.
 * Null when no such view type is registered.
 */
suspend fun <L> navigate(typeId: ViewTypeId<L>, location: L, opts: ShowOpts): ViewEntity? {
  val type = byEntityType(ViewTypeEntity::class).firstOrNull { it.typeId == typeId } ?: return null
  val window = opts.window ?: lastFocusedWindow()
  val opened = lookup(ViewEntity::window, window).filter { it.typeId == typeId }
  if (opts.focus) change { lookup(TabEntity::window, window).forEach { it.isFocused = false } }
  if (opts.inOpenedViewOrScheduled && opened.isNotEmpty()) return opened.first()
  @Suppress("UNCHECKED_CAST")
  val builder = type.builder as ViewTypeBuilder<L>
  val view = coroutineScope { builder.open!!(this, location) }
  val content = view.renderer(ViewBuilder(), ViewHandle(typeId)).content
  return change {
    opened.forEach { delete(it.userEntity); delete(it) }
    window.toolPanelTitle = builder.displayName
    window.toolPanel = { CompositionLocalProvider(localPluginScope provides type.pluginScope, LocalWindow provides window) { content() } }
    new(ViewEntity::class) {
      this.typeId = typeId
      this.window = window
      userEntity = view.entity
      this.location = location
    }
  }
}

/** The file of the editor shown in [tab], if it shows one. */
fun fileAddress(tab: TabEntity): FileAddress? = (tab.userEntity as? EditorEntity)?.document?.fileAddress
