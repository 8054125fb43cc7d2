// Stand-in for the host's Compose helpers (fleet.compose.theme).
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope

/** Runs [block] while in the composition, restarting it whenever [key] changes. */
@Composable
fun launchRestart(key: Any?, block: suspend CoroutineScope.() -> Unit) = LaunchedEffect(key, block = block)
