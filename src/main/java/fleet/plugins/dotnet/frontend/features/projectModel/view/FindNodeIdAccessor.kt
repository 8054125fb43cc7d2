/*
 * Exposes the id property of project-model node entities as a mutable property reference, typed by
 * solution-view item key.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import kotlin.reflect.KMutableProperty1

internal val findNodeIdProperty: KMutableProperty1<ProjectModelNodeEntity, SolutionViewItemKey> = ProjectModelNodeEntity::id
