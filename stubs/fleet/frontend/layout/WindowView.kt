// Stand-in for the host's window drawing (fleet.frontend.layout): real Compose, drawn to an image with no display.
package fleet.frontend.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.kernel.Kernel
import java.util.WeakHashMap
import noria.ui.components.LocalInputFocus
import noria.ui.components.list.LIST_ITEM_TAG
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

private const val OVERLAY_TAG = "overlay"

const val TOOL_PANEL_TAG = "tool-panel"

@Composable
fun WindowView(window: WindowEntity) = CompositionLocalProvider(LocalInputFocus provides window.input) {
  Box(Modifier.fillMaxSize().background(Theme[ThemeKeys.popupBackground])) {
    Row(Modifier.fillMaxSize()) {
      Column(Modifier.width(300.dp).fillMaxHeight().background(Theme[ThemeKeys.panelBackground]).padding(8.dp).semantics { testTag = TOOL_PANEL_TAG }) {
        window.toolPanelTitle?.let { UiText(it, Theme[ThemeKeys.textDimmed]) }
        window.toolPanel?.invoke()
      }
      Box(Modifier.width(1.dp).fillMaxHeight().background(Theme[ThemeKeys.border]))
    }
    window.overlay?.let { overlay ->
      Box(Modifier.align(Alignment.TopCenter).padding(top = 48.dp).width(480.dp).background(Theme[ThemeKeys.popupBackground])
            .border(1.dp, Theme[ThemeKeys.border]).padding(8.dp).semantics { testTag = OVERLAY_TAG }) {
        overlay.content()
      }
    }
  }
}

private val scenes = WeakHashMap<WindowEntity, ImageComposeScene>()

/** Composes the window as it is now and draws it; call it on the kernel thread (its effects run there). */
fun WindowEntity.render(): Image {
  val scene = scenes.getOrPut(this) { ImageComposeScene(1000, 640, coroutineContext = Kernel.current.dispatcher) { WindowView(this) } }
  Snapshot.sendApplyNotifications()
  return scene.render()
}

/** Whether the window has changes not drawn yet. */
fun WindowEntity.isDrawn(): Boolean = scenes[this]?.hasInvalidations() == false

fun WindowEntity.png(): ByteArray = render().encodeToData(EncodedImageFormat.PNG)!!.bytes

/** The texts of the open overlay (or the part tagged [tag]), one line each, its list rows numbered from 1; empty when none is open. */
fun WindowEntity.overlayText(tag: String = OVERLAY_TAG): List<String> {
  val lines = mutableListOf<String>()
  var row = 0
  fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("  ") { it.text }
  fun walk(node: SemanticsNode, inOverlay: Boolean) {
    val nodeTag = node.config.getOrNull(SemanticsProperties.TestTag)
    when {
      inOverlay && nodeTag == LIST_ITEM_TAG -> lines += "${++row}. ${texts(node).orEmpty()}"
      else -> {
        if (inOverlay) texts(node)?.let { lines += it }
        node.children.forEach { walk(it, inOverlay || nodeTag == tag) }
      }
    }
  }
  scenes[this]?.semanticsOwners?.forEach { walk(it.rootSemanticsNode, false) }
  return lines
}

/** Clicks the first button or row whose text is [text]; false when there is none. */
fun WindowEntity.click(text: String): Boolean {
  fun find(node: SemanticsNode): SemanticsNode? =
    node.takeIf { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && n.config.getOrNull(SemanticsActions.OnClick) != null }
    ?: node.children.firstNotNullOfOrNull(::find)
  val node = scenes[this]?.semanticsOwners?.firstNotNullOfOrNull { find(it.rootSemanticsNode) } ?: return false
  return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
}

/** The centre of the first text [text] drawn in the tool panel; null when none is drawn there. */
fun WindowEntity.textCenter(text: String): Offset? {
  fun find(node: SemanticsNode, inTag: Boolean): SemanticsNode? =
    node.takeIf { inTag && node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
    ?: node.children.firstNotNullOfOrNull { find(it, inTag || it.config.getOrNull(SemanticsProperties.TestTag) == TOOL_PANEL_TAG) }
  return scenes[this]?.semanticsOwners?.firstNotNullOfOrNull { find(it.rootSemanticsNode, false) }?.boundsInRoot?.center
}

/** Sends the drawn window a mouse event of [type] at [position] with [buttons] held; [button] is the one pressed or released. */
fun WindowEntity.mouse(type: PointerEventType, position: Offset, buttons: PointerButtons, button: PointerButton?) =
  scenes.getValue(this).sendPointerEvent(type, position, buttons = buttons, button = button)
