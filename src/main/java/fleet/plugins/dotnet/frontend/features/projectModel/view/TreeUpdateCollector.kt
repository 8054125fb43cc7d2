/*
 * Forwards each delta from a flow into the tree's updates channel; when its buffer is full, send
 * suspends and stalls upstream collection.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.plugins.dotnet.common.api.ProjectModelTreeDelta
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

import kotlinx.coroutines.flow.FlowCollector

internal class TreeUpdateCollector(private val tree: ProjectModelTreeEntity) : FlowCollector<ProjectModelTreeDelta> {
  override suspend fun emit(value: ProjectModelTreeDelta) {
    tree.updates.send(value)
  }
}
