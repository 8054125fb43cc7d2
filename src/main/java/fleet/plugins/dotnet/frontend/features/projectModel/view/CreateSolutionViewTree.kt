package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.entity
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.change
import fleet.plugins.dotnet.common.services.SolutionViewService
import fleet.rpc.client.durable
import fleet.util.AtomicRef
import fleet.util.getAndIncrement
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.createSolutionViewTree(
  browserService: SolutionViewService,
  treeIds: AtomicRef<Int>
) {
  val projectRoot = browserService.getProjectRoot()
  // Without a shared project root entity this returns before taking an id, so no tree id is
  // consumed.
  val projectRootEntity = entity(SharedProjectRootEntity.idAttr, projectRoot) ?: return
  val treeId = treeIds.getAndIncrement()
  val treeEntity = change {
    createTreeChange(treeId, browserService, projectRootEntity)
  }
  // Binding happens only after change has produced the tree entity.
  durable { bindTreeToService(browserService, treeEntity) }
}
