// Stand-in for the host's focus modifiers (fleet.compose.foundation).
package fleet.compose.foundation

import androidx.compose.ui.Modifier

/** Gives the component the keyboard when shown; the stand-in's inputs take the window's input focus themselves. */
fun Modifier.autoFocus(): Modifier = this
