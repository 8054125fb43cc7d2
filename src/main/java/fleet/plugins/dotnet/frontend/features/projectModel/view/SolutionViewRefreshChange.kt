/*
 * Writes a list of project model nodes into the database as children of one parent entity. For
 * each incoming node it builds a key from the tree id and the node id. It reuses the entity stored
 * under that key, or creates a fully set-up one if there is none. It then updates the entity's
 * node and parent unless that entity is being renamed. refreshChildrenChange runs this change
 * directly on the ChangeScope it extends.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.api.SolutionViewItemKey
import fleet.plugins.dotnet.common.api.ProjectModelNode
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity

internal class SolutionViewRefreshChange(private val children: List<ProjectModelNode>, private val treeEntity: ProjectModelTreeEntity, private val parent: ProjectModelNodeEntity) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    for (newChild in children) {
      // Runs only for newly created entities: it also clears isRenaming and marks the children as
      // NotSynced.
      val calcFun: (ProjectModelNodeEntity) -> Unit = {
        it.id = SolutionViewItemKey(treeEntity.id, newChild.id)
        it.parent = parent
        it.tree = treeEntity
        it.isRenaming = false
        it.node = newChild
        it.childrenSyncState = ChildrenState.NotSynced
      }
      with(changeScope) {
        val key = SolutionViewItemKey(treeEntity.id, newChild.id)
        // Reuse the node already stored under this key; more than one match is an error
        var single: ProjectModelNodeEntity? = null
        var found = false
        // If two entities share the key, this throws before any entity for this child is changed.
        for (element in lookupImpl(DbContext.threadBound.impl, refreshIdProperty, key, ProjectModelNodeEntity::class)) {
          if (found) {
            throw IllegalArgumentException("Collection contains more than one matching element: $single, $element  searched prop $refreshIdProperty and value $key")
          }
          single = element
          found = true
        }
        // A new entity has isRenaming false, so the check below writes the same node and parent
        // again.
        val newChildNode = single ?: new(ProjectModelNodeEntity::class, defaultPart) { calcFun(this) }
        // An entity with isRenaming set keeps its old node and parent through this refresh.
        if (!newChildNode.isRenaming) {
          newChildNode.node = newChild
          newChildNode.parent = parent
        }
      }
    }
  }
}

internal fun ChangeScope.refreshChildrenChange(children: List<ProjectModelNode>, treeEntity: ProjectModelTreeEntity, parent: ProjectModelNodeEntity) =
  SolutionViewRefreshChange(children, treeEntity, parent)(this)
