// Stand-in for the host's following of trees (fleet.frontend.ui.following): what a tree publishes to followers.
package fleet.frontend.ui.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import com.jetbrains.rhizomedb.lookup
import fleet.frontend.following.FollowingEntity
import fleet.frontend.layout.LocalWindow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import noria.storeVersion

/** Names a value a view publishes to its followers. */
data class FollowingKey(val id: String)

@Serializable
data class TreeFollowingCursor(val cursor: JsonElement?)

@Serializable
data class TreeFollowingExpansions(val expansions: Set<JsonElement>)

/** Publishes [value] under [key] to the windows following the one being drawn. */
@Composable
fun <T> onFollowedImpl(key: FollowingKey, encode: (T) -> JsonElement, value: T) {
  val window = LocalWindow.current
  val json = encode(value)
  SideEffect {
    lookup(FollowingEntity::leader, window).filter { it.published[key.id] != json }.forEach { it.published += key.id to json }
  }
}

/** Hands each new value that the followed window publishes under [key] to [handle]. */
@Composable
fun <T> onFollowingImpl(key: FollowingKey, decode: (JsonElement) -> T, handle: @Composable (T) -> Unit) {
  storeVersion()
  val json = lookup(FollowingEntity::follower, LocalWindow.current).firstOrNull()?.published?.get(key.id) ?: return
  val handled = remember { arrayOfNulls<JsonElement>(1) }
  if (handled[0] != json) {
    handle(decode(json))
    SideEffect { handled[0] = json }
  }
}
