/*
 * Waits for the node whose key pairs the tree id with the last of the given ids, optionally sets
 * it as the view's selection target, and returns it.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.api.SolutionViewItemKey
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionView

internal suspend fun locateNodeInSolutionView(
  tree: ProjectModelTreeEntity,
  ids: List<Int>,
  selectAsTarget: Boolean,
  view: SolutionView,
): ProjectModelNodeEntity {
  // Repeats the lookup until it yields a node; no match gives null, so waiting goes on.
  val node = waitForNotNull {
    val prop = ProjectModelNodeEntity::id
    val value = SolutionViewItemKey(tree.id, ids.last())
    val matches = lookupImpl(DbContext.threadBound.impl, prop, value, ProjectModelNodeEntity::class)
    // The key must identify at most one node
    var single: Any? = null
    var found = false
    for (element in matches) {
      // A second match means the key is not unique, so the lookup throws.
      if (found) {
        throw IllegalArgumentException(
          "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value"
        )
      }
      single = element
      found = true
    }
    single as ProjectModelNodeEntity?
  }
  if (selectAsTarget) {
    change {
      // The view may be gone by the time this change runs.
      if (view.exists()) {
        view.targetToSelect = node
      }
    }
  }
  return node
}
