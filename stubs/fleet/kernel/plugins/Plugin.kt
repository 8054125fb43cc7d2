// Stand-in for the host's plug-in loading (fleet.kernel.plugins).
package fleet.kernel.plugins

/** A plug-in's start class: the host makes one and runs [load]; [key] finds the plug-in's scope. */
interface Plugin<K : Any> {
  val key: K

  fun ContributionScope.load()
}

/** Loads the plug-in whose start class is [className], as the host does with the plug-ins it finds. */
suspend fun loadPlugin(className: String): PluginScope {
  val plugin = Class.forName(className).getDeclaredConstructor().newInstance() as Plugin<*>
  return startPlugin(plugin.key) { with(plugin) { load() } }
}
