/*
 * Property reference for reading a project model tree entity's id.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal val treeIdReference = ProjectModelTreeEntity::id
