// Stand-in for the host's persistent collections (fleet.util.bifurcan).
package fleet.util.bifurcan

typealias List<T> = kotlin.collections.List<T>
