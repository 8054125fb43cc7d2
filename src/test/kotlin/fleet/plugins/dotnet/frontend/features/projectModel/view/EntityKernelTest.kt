/*
 * Checks that locateNodeInSolutionView, started before its node exists, waits for the node and
 * then returns it and makes it the view's targetToSelect. The registrar must be registered in an
 * earlier change than the one where SolutionViewEntityFactory builds the view, so that the factory
 * yields SolutionViewGeneratedImpl. The node is created as NotSynced under a tree with key (tree
 * id, node id) only after the lookup has begun. If the node never turns up, withTimeout fails the
 * test after 1000 ms.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.SolutionViewItemKey
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.plugins.dotnet.common.entities.ChildrenState
import fleet.plugins.dotnet.common.entities.ProjectModelNodeEntity
import fleet.plugins.dotnet.common.entities.ProjectModelTreeEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.locateNodeInSolutionView
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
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
