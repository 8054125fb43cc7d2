/*
 * Mutable property reference to ProjectModelNodeEntity's id, used by
 * regularMovePrimaryIsTargetParent as the attribute for lookupOne.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity

import kotlin.reflect.KMutableProperty1

internal val regularMoveNodeIdProperty: KMutableProperty1<ProjectModelNodeEntity, SolutionViewItemKey> = ProjectModelNodeEntity::id
