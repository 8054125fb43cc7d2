// Stand-in for the host's dialog focus rules (fleet.compose.foundation.layout).
package fleet.compose.foundation.layout

/** Where the keyboard goes when a dialog opens: into the dialog, or it stays where it was. */
enum class DialogFocusPolicy { FocusDialog, KeepFocus }
