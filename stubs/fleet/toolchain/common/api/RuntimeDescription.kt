// Stand-in for the host's toolchain runtimes (fleet.toolchain.common.api).
package fleet.toolchain.common.api

import fleet.api.FileAddress

/** A kind of runtime, such as a .NET CLI. */
data class ToolchainRuntimeKind(val id: String)

/** A runtime program at [fileAddress], with what is known of it. */
data class RuntimeDescription(val fileAddress: FileAddress, val properties: Map<String, String>)
