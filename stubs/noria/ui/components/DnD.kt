// Stand-in for the host's drag and drop (noria.ui.components): a row dragged and released over a drop target.
package noria.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import noria.NoriaContext
import noria.StateCell

/** A drag in progress: what is dragged (with the capability of its source), and what it is over. */
data class DnDRoot(val dragged: Any? = null, val capability: Any? = null, val over: Any? = null)

private class DropTarget(val capability: Any, val accepts: (Any) -> Boolean, val enter: () -> Unit, val drop: (Any) -> Unit) {
  var bounds = Rect.Zero
}

private val dropTargets = LinkedHashSet<DropTarget>()

private fun targetAt(point: Offset, root: DnDRoot) =
  dropTargets.lastOrNull { point in it.bounds && it.capability == root.capability && it.accepts(root.dragged!!) }

/** Draws [onMouseDrag] (the content) as a drop target: what a drag of the same [capability] that [onEventFilter] takes drops here goes to [onDrop]. */
@Composable
fun NoriaContext.dndDroppable(onEnter: () -> Unit, onEventFilter: (Any) -> Boolean, onDrop: (Any) -> Unit, fastMutableState: Boolean, capability: Any, onMouseDrag: @Composable (NoriaContext) -> Unit) {
  val target = remember { DropTarget(capability, onEventFilter, onEnter, onDrop) }
  DisposableEffect(target) {
    dropTargets += target
    onDispose { dropTargets -= target }
  }
  Box(Modifier.onGloballyPositioned { target.bounds = it.boundsInWindow() }) { onMouseDrag(this@dndDroppable) }
}

/** Makes the content draggable in [root]: a drag carries [payload] and drops it on the target it is released over. */
fun Modifier.dndDraggable(root: StateCell<DnDRoot>, capability: Any, payload: () -> Any): Modifier {
  var origin = Offset.Zero
  var point = Offset.Zero
  var last: DropTarget? = null
  return onGloballyPositioned { origin = it.boundsInWindow().topLeft }.pointerInput(root) {
    detectDragGestures(
      onDragStart = { point = origin + it; last = null; root.value = DnDRoot(payload(), capability) },
      onDragEnd = { targetAt(point, root.value)?.drop?.invoke(root.value.dragged!!); root.value = DnDRoot() },
      onDragCancel = { root.value = DnDRoot() },
    ) { change, amount ->
      point += amount
      val over = targetAt(point, root.value)
      if (over != null && over !== last) over.enter()
      last = over
    }
  }
}
