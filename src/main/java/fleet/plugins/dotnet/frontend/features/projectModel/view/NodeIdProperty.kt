package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

/**
 * Property reference to a node's id, for use wherever a getter function is expected.
 */
internal val nodeIdProperty = ProjectModelNodeEntity::id
