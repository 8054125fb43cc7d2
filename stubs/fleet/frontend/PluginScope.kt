// Stand-in for the host's frontend: the plug-in scope of the UI being drawn (fleet.frontend).
package fleet.frontend

import androidx.compose.runtime.staticCompositionLocalOf
import fleet.kernel.plugins.PluginScope

/** The scope of the plug-in whose UI is being drawn (a panel gets the scope of the plug-in that registered it). */
val localPluginScope = staticCompositionLocalOf<PluginScope> { throw IllegalStateException("no plug-in scope here") }

@get:JvmName("pluginScopeLocal")
val LocalPluginScope get() = localPluginScope
