/*
 * Holds a reference to the node id property, used as the lookup key when children are refreshed.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal val refreshIdProperty = ProjectModelNodeEntity::id
