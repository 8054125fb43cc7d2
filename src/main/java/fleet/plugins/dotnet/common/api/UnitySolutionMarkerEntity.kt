package fleet.plugins.dotnet.common.api

import com.jetbrains.rhizomedb.LegacyEntity

/**
 * Exists while the opened solution is a Unity project.
 */
interface UnitySolutionMarkerEntity : LegacyEntity
