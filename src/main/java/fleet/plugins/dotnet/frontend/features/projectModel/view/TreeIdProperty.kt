/*
 * Exposes a plain Kotlin reference to ProjectModelTreeEntity's id property.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal val treeIdProperty = ProjectModelTreeEntity::id
