// Stand-in for the host's window layout (fleet.frontend.layout): tabs, tool positions and the window being drawn.
package fleet.frontend.layout

import androidx.compose.runtime.staticCompositionLocalOf
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.following.FollowingEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType

import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.fileAddress
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import fleet.kernel.queryAsFlow
import fleet.navigation.common.api.ViewTypeId
import kotlin.reflect.KClass

/** The window whose content is being drawn. */
val LocalWindow = staticCompositionLocalOf<WindowEntity> { throw IllegalStateException("no window here") }

enum class ToolPosition { LeftPanelTop, LeftPanelBottom, RightPanel, BottomPanel }

/** Where a new tab goes among the tabs. */
sealed class TabTargetPosition {
  object Head : TabTargetPosition()

  class After(val view: ViewEntity) : TabTargetPosition()
}

data class SharedLayoutId(val id: String)

/** A tab of a window's editor area showing [userEntity] (an editor); [isFocused] while it has the keyboard. */
interface TabEntity : LegacyEntity {
  var window: WindowEntity
  var userEntity: Entity
  var isFocused: Boolean
}

class TabGroup(val active: TabEntity?)

class Panel(val active: TabGroup)

/** The editor area of [window]: its active tab is the one shown last. */
fun editorPanel(window: WindowEntity): Panel = Panel(TabGroup(lookup(TabEntity::window, window).lastOrNull()))

// the focused tab's file is what the actions work on, after what the tool panel publishes
private val focusedTabFiles: (FocusDataContext) -> Unit = { data ->
  data.context[FleetDataKeys.window]?.lastFocusedPanel?.active?.active?.takeIf { it.isFocused }?.let(::fileAddress)?.let {
    data.put(FleetDataKeys.files, listOf(ContextFile(it, ContextFileType.File)))
  }
}

/** Shows [entity] (an editor) as the window's active tab and gives it the keyboard. */
suspend fun WindowEntity.showTab(entity: Entity) = change {
  lookup(TabEntity::window, this@showTab).forEach { if (it.userEntity == entity) delete(it) else it.isFocused = false }
  if (focusedTabFiles !in focusData) focusData += focusedTabFiles
  new(TabEntity::class) {
    window = this@showTab
    userEntity = entity
    isFocused = true
  }
}

/** Gives the keyboard to the tool panel: no tab is focused, an open menu closes. */
suspend fun WindowEntity.focusToolPanel() = change {
  if (overlay?.title == MENU_TITLE) overlay = null
  lookup(TabEntity::window, this@focusToolPanel).forEach { it.isFocused = false }
}

/** Opens in each follower's window the views of [kClass] (their user entity's class) that its leader's window shows. */
@Suppress("UNCHECKED_CAST")
suspend fun publishSharedLayoutWithTheSameUID(kClass: KClass<*>) {
  queryAsFlow {
    byEntityType(FollowingEntity::class).flatMap { session ->
      lookup(ViewEntity::window, session.leader).filter { view ->
        kClass.isInstance(view.userEntity) && lookup(ViewEntity::window, session.follower).none { it.typeId == view.typeId }
      }.map { session.follower to it }
    }
  }.collect { missing ->
    missing.forEach { (window, view) -> navigate(view.typeId as ViewTypeId<Any?>, view.location, ShowOpts(window = window)) }
  }
}
