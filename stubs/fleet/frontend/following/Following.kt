// Stand-in for the host's following (fleet.frontend.following): one user's window follows another's.
package fleet.frontend.following

import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.frontend.layout.LocalWindow
import fleet.frontend.layout.WindowEntity
import kotlinx.serialization.json.JsonElement
import noria.storeVersion

/** [follower]'s window follows [leader]'s: the views in it get what the leader's views [published], by key. */
interface FollowingEntity : LegacyEntity {
  var leader: WindowEntity
  var follower: WindowEntity
  var published: Map<String, JsonElement>
}

/** Whether a window follows the one being drawn. */
@Composable
fun hasFollowers(): Boolean {
  storeVersion()
  return lookup(FollowingEntity::leader, LocalWindow.current).isNotEmpty()
}
