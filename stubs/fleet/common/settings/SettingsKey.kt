// Stand-in for the host's settings (fleet.common.settings).
package fleet.common.settings

/** A setting, read by [key]; [defaultValue] while nobody set it. */
class SettingsKey<T>(val key: String, val defaultValue: T)
