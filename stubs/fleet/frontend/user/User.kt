// Stand-in for the host's user identity (fleet.frontend.user).
package fleet.frontend.user

data class FleetUser(val name: String)

fun currentUser(): FleetUser = FleetUser(System.getProperty("user.name").orEmpty())
