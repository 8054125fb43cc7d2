// Stand-in for the host's icons (fleet.frontend.icons).
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  val build = ThemeKey("icons.build", "build")
}
