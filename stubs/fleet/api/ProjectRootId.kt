// Stand-in for the host's project roots (fleet.api).
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class ProjectRootId(val value: String)

/** How far the host has got with a project root. */
enum class ProjectRootStatus { Loading, Ready }

fun ProjectRootStatus.isReadyForRequests(): Boolean = this == ProjectRootStatus.Ready

@JvmName("isReadyForRequestsOf")
fun isReadyForRequests(status: ProjectRootStatus): Boolean = status.isReadyForRequests()
