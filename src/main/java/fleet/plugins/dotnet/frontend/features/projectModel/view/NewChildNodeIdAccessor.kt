/*
 * Holds a mutable property reference to the project-model node entity's id, the same property
 * findNodeIdProperty refers to.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import kotlin.reflect.KMutableProperty1

internal val newChildNodeIdProperty: KMutableProperty1<ProjectModelNodeEntity, SolutionViewItemKey> = ProjectModelNodeEntity::id
