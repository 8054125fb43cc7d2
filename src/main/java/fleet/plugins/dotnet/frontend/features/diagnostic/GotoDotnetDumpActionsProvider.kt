/*
 * Lists the dump actions of the active .NET solution in a goto panel and, when one is confirmed,
 * writes its dump to a file and opens that file. The companion factory takes the solution entity
 * from the action context. Search looks up the dump actions service under the solution root and
 * sends its actions once, together with a matcher built from the query. Confirming starts a saga
 * that finds the same service, dumps the chosen item by id and navigates to the returned path.
 */
package fleet.plugins.dotnet.frontend.features.diagnostic

import androidx.compose.runtime.Composable

import fleet.common.services.singleService
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.frontend.ui.gotoPanel.GotoProviderWithSimpleList
import fleet.kernel.saga
import fleet.kernel.withEntities
import fleet.plugins.dotnet.common.api.DumpAction
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.services.DumpActionsService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

import noria.NoriaContext
import noria.model.ActionContext

/**
 * The frontend provider for showing the ReSharper Dump Actions List.
 *
 * It extracts the items from `DumpActionsService` and display them.
 * Actions are invoked via `DumpAction.id`.
 **/
internal class GotoDotnetDumpActionsProvider(
  val activeSolutionFileEntity: ActiveSolutionFileEntity
) : GotoProviderWithSimpleList<DumpAction>() {
  companion object: GotoProviderFactory<GotoProviderWithListResult<DumpAction>> {
    override val name: String
      get() = "Dump Actions"
    override val plaqueText: String?
      get() = null

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoDotnetDumpActionsProvider {
      // The `!!` throws if the context has no DotnetSolutionKey, so this provider can only be
      // created where a solution is present.
      val activeSolutionFileEntity = actionContext.get(DotnetSolutionKey)!!
      return GotoDotnetDumpActionsProvider(activeSolutionFileEntity)
    }
  }

  override fun emptyText(): String {
    return "ReSharper Dump Actions are not available"
  }

  override suspend fun search(
    queryText: String,
    options: Map<GotoProviderSearchOption, Boolean>,
    limit: Int,
  ): Flow<GotoProviderWithListResult<DumpAction>> {
    val gotoMatcher = GotoMatcher(queryText)
    return channelFlow {
      // If no service is registered under the solution root, an empty list is sent. The list is
      // not filtered or cut to `limit` here; the matcher is passed along with it instead.
      val actions = singleService(DumpActionsService::class, activeSolutionFileEntity.root)?.getDumpActions() ?: emptyList()
      // One result is sent, and then the flow completes.
      send(GotoProviderWithListResult(
        items = actions,
        queryString = queryText,
        matcher = gotoMatcher,
      ))
    }
  }

  override fun itemName(item: DumpAction): String {
    return item.displayName
  }

  override fun onConfirm(actionContext: ActionContext, confirmedItem: DumpAction) {
    saga(myPluginScope) {
      // If the service is missing, the saga returns without dumping or navigating.
      val dumpActionsService = singleService(DumpActionsService::class, activeSolutionFileEntity.root) ?: return@saga
      withEntities(dumpActionsService) {
        // The path returned by the dump is opened, with focus taken from the last focused window.
        val filePath = dumpActionsService.dumpToFile(confirmedItem.id)
        navigate(filePath, null, ShowOpts(providedFocus = lastFocusedWindow()))
      }
    }
  }
}
