package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.SolutionViewItemKey
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.waitFor
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.locateNodeInSolutionView
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EntityKernelTest {
  private val kernel = Kernel()

  @AfterEach
  fun close() = kernel.close()

  private fun ChangeScope.node(tree: ProjectModelTreeEntity, nodeId: Int, parent: ProjectModelNodeEntity? = null) =
    new(ProjectModelNodeEntity::class) {
      id = SolutionViewItemKey(tree.id, nodeId)
      this.parent = parent
      this.tree = tree
      childrenSyncState = ChildrenState.NotSynced
    }

  private fun ChangeScope.tree(treeId: Int) = new(ProjectModelTreeEntity::class) { id = treeId }

  @Test
  fun `waitFor wakes when a change makes it true`() = kernel.run {
    val node = change { node(tree(0), 1) }
    val synced = async { waitFor { node.childrenSyncState == ChildrenState.Synced } }
    delay(50)
    assertFalse(synced.isCompleted)
    change { node.childrenSyncState = ChildrenState.Synced }
    withTimeout(1000) { synced.await() }
  }

  @Test
  fun `launchOnEachEntity runs for entities made later and stops when they are deleted`() {
    val running = mutableSetOf<Int>()
    val job = kernel.scope.launch {
      launchOnEachEntity<ProjectModelTreeEntity> { tree ->
        running += tree.id
        try {
          awaitCancellation()
        }
        finally {
          running -= tree.id
        }
      }
    }
    val trees = kernel.run { change { listOf(tree(1), tree(2)) } }
    assertTrue(kernel.awaitIdle())
    assertEquals(setOf(1, 2), kernel.run { running.toSet() })
    kernel.run { change { delete(trees[0]) } }
    assertTrue(kernel.awaitIdle())
    assertEquals(setOf(2), kernel.run { running.toSet() })
    job.cancel()
  }

  @Test
  fun `a deleted entity is gone from every lookup`() = kernel.run {
    val tree = change { tree(3) }
    val (root, child) = change { node(tree, -1).let { it to node(tree, 4, it) } }
    change { delete(child) }
    assertNull(lookupOne(ProjectModelNodeEntity::id, SolutionViewItemKey(3, 4)))
    assertTrue(lookup(ProjectModelNodeEntity::parent, root).isEmpty())
    assertEquals(setOf(root), byEntityType(ProjectModelNodeEntity::class))
  }

  @Test
  fun `a located node becomes the target of the generated solution view`() = kernel.run {
    change { register(SolutionViewGeneratedRegistrar) }
    val (view, tree) = change { SolutionViewEntityFactory(this) to tree(5) }
    assertTrue(view is SolutionViewGeneratedImpl)
    val located = async { locateNodeInSolutionView(tree, listOf(6), true, view) }
    val node = change { node(tree, 6) }
    assertSame(node, withTimeout(1000) { located.await() })
    assertSame(node, view.targetToSelect)
  }
}
