/*
 * Holds a mutable property reference to the integer id of project-model tree entities.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import kotlin.reflect.KMutableProperty1

internal val treeEntityIdProperty: KMutableProperty1<ProjectModelTreeEntity, Int> = ProjectModelTreeEntity::id
