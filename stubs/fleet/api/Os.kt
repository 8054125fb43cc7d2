// Stand-in for the host's operating system kinds (fleet.api).
package fleet.api

enum class Os { Linux, Windows, Macos }
