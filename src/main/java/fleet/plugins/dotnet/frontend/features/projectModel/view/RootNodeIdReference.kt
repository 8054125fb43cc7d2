/*
 * Exposes the property reference that reads a project model node's id.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal val rootNodeIdReference = ProjectModelNodeEntity::id
