/*
 * Mutable property reference to ProjectModelTreeEntity's Int id, kept as a top-level value.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

import kotlin.reflect.KMutableProperty1

internal val regularDeleteTreeId: KMutableProperty1<ProjectModelTreeEntity, Int> = ProjectModelTreeEntity::id
