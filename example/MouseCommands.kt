package example

import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import fleet.frontend.layout.mouse
import fleet.frontend.layout.textCenter

// The mouse on the solution view's rows: a right press opens a row's menu, a drag drops rows on another.
internal val mouseCommands: Map<String, Command> = mapOf(
  "right-click" to { args ->
    val name = args.joinToString(" ")
    ui { null }
    ui { window ->
      val at = window.textCenter(name) ?: error("no row $name")
      window.mouse(PointerEventType.Press, at, PointerButtons(isSecondaryPressed = true), PointerButton.Secondary)
      window.mouse(PointerEventType.Release, at, PointerButtons(), PointerButton.Secondary)
      null
    }
  },
  // `drag NAME TARGET`: the first split of the words into two rows shown
  "drag" to { args ->
    ui { null }
    ui { window ->
      val (from, to) = (1 until args.size).firstNotNullOfOrNull { i ->
        window.textCenter(args.take(i).joinToString(" "))?.let { from -> window.textCenter(args.drop(i).joinToString(" "))?.let { from to it } }
      } ?: error("no rows ${args.joinToString(" ")}")
      val held = PointerButtons(isPrimaryPressed = true)
      window.mouse(PointerEventType.Press, from, held, PointerButton.Primary)
      val steps = ((to - from).getDistance() / 4).toInt() + 1
      for (i in 1..steps) window.mouse(PointerEventType.Move, lerp(from, to, i.toFloat() / steps), held, null)
      window.mouse(PointerEventType.Release, to, PointerButtons(), PointerButton.Primary)
      null
    }
  },
)
