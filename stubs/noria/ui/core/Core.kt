// Stand-in for the host's UI framework core (noria.ui.core).
package noria.ui.core

import androidx.compose.runtime.Composable

enum class Initiator { MouseEvent, KeyboardEvent }

/** A part of the UI that recomposes on its own. */
@Composable
fun boundary(content: @Composable () -> Unit) = content()
