// Stand-in for the host's usage statistics connector (fleet.dock.connectors.fus).
package fleet.dock.connectors.fus

enum class FusApiKind { Main }
