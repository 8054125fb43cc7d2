// Stand-in for the host's input validation (fleet.frontend.util).
package fleet.frontend.util

/** Why an input is refused, shown under it. */
data class ValidationError(val data: String)
