package fleet.plugins.dotnet.frontend.features.diagnostic

import com.jetbrains.rhizomedb.byEntityType

import fleet.api.startsWith
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity

import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Propagate
import noria.model.UniqueDataKey

/**
 * The active solution whose backend the dump actions panel asks.
 */
val DotnetSolutionKey: UniqueDataKey<ActiveSolutionFileEntity> = UniqueDataKey("dotnet/solution")

private val GotoDotnetDumpActionsProviderID = GotoProviderFactory.ID("dotnet-dump-actions")

// The active solution of the selected file's root, or the first one when nothing is selected.
private fun activeSolution(context: ActionContext): ActiveSolutionFileEntity? {
  val file = FleetDataKeys.files.get(context.attrsMap)?.firstOrNull()?.fileAddress
  return byEntityType(ActiveSolutionFileEntity::class).firstOrNull { file == null || file.startsWith(it.root.fileAddress) }
}

/**
 * Opens the dump actions panel for the active solution; not offered without one.
 */
val showDumpActionsAction: Action = Action(
  ActionId("dotnet/show-dump-actions"),
  "Show Dump Actions",
  { context ->
    activeSolution(context)?.let { performGotoPanelAction(listOf(GotoDotnetDumpActionsProviderID), context.put(DotnetSolutionKey, it)) }
    Propagate.STOP
  },
  { context, presentation -> presentation.takeIf { activeSolution(context) != null } },
)

fun ContributionScope.registerDumpActionsProvider() {
  gotoProviderFactory(GotoDotnetDumpActionsProviderID, GotoDotnetDumpActionsProvider)
}
