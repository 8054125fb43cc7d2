/*
 * Finds the project model tree whose id matches the location's tree id. It then asks the solution
 * view to locate the location's nodes inside that tree. The database lookup is walked by hand, so
 * a second match throws instead of one match being picked. When nothing matches, the call returns
 * without touching the view.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.locateInSolutionView

internal suspend fun locateSolutionViewNode(location: SolutionViewLocation.Node, view: SolutionView) {
  val treeId = location.treeId
  // The tree id is unique; more than one match is an error
  var single: ProjectModelTreeEntity? = null
  var found = false
  for (element in lookupImpl(DbContext.threadBound.impl, ProjectModelTreeEntity::id, treeId, ProjectModelTreeEntity::class)) {
    if (found) {
      throw IllegalArgumentException("Collection contains more than one matching element: $single, $element  searched prop ${ProjectModelTreeEntity::id} and value $treeId")
    }
    single = element
    found = true
  }
  // Zero matches ends the call here, so the view stays as it was.
  val tree = single ?: return
  locateInSolutionView(view, tree, location.nodes, true)
}
