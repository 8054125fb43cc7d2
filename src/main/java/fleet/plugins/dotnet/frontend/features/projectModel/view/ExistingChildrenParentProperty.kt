/*
 * Holds a reference to the parent property of a project model node.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

internal val existingChildrenParentProperty = ProjectModelNodeEntity::parent
