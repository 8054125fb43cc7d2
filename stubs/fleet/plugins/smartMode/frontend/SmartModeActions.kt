// Stand-in for the host's smart mode widget (fleet.plugins.smartMode.frontend): its popup lists the problems and their entries.
package fleet.plugins.smartMode.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.frontend.actions.actions
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.frontend.ui.gotoPanel.GotoProviderWithSimpleList
import fleet.frontend.ui.gotoPanel.GotoProviderFactory.ID
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.queryAsFlow
import fleet.plugins.smartMode.common.SmartModeProblemEntity
import fleet.plugins.smartMode.common.SmartModeProblemId
import androidx.compose.runtime.Composable
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.model.UniqueDataKey
import noria.model.performAction

enum class Availability { SmartModePopup, Notification }

/** An entry the smart mode popup shows for each problem of [smartModeProblemId]. */
interface SmartModeProblemActionEntity : LegacyEntity {
  var availability: Availability
  var order: Int
  var title: String
  var smartModeProblemId: SmartModeProblemId
  var action: Action
}

private val problemKey = UniqueDataKey<SmartModeProblemEntity>("smart-mode/problem")

/** Registers action [id], which runs [perform] for the problem it is performed on; returns it for an entry. */
fun ContributionScope.registerSmartModeProblemAction(
  id: ActionId,
  title: String,
  perform: (ActionContext, SmartModeProblemEntity) -> Unit,
): Action = Action(id, setOf(problemKey), ActionPresentation(title)) { context ->
  perform(context, context[problemKey]!!)
  Propagate.STOP
}.also { actions(it) }

private class Entry(val problem: SmartModeProblemEntity, val entry: SmartModeProblemActionEntity) {
  val name = "${problem.message}: ${entry.title}"
}

/** The popup: each open problem with each of its entries; choosing one performs the entry's action on the problem. */
private class SmartModePopup : GotoProviderWithSimpleList<Entry>() {
  companion object : GotoProviderFactory<GotoProviderWithListResult<Entry>> {
    override val name get() = "Smart Mode"
    override val plaqueText: String? get() = null

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext) = SmartModePopup()
  }

  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int) = queryAsFlow {
    val entries = byEntityType(SmartModeProblemActionEntity::class).filter { it.availability == Availability.SmartModePopup }.sortedBy { it.order }
    val items = byEntityType(SmartModeProblemEntity::class).flatMap { p -> entries.filter { it.smartModeProblemId == p.problemId }.map { Entry(p, it) } }
    GotoProviderWithListResult(items, queryText, GotoMatcher(queryText))
  }

  override fun emptyText() = "No problems"

  override fun itemName(item: Entry) = item.name

  override fun onConfirm(actionContext: ActionContext, confirmedItem: Entry) {
    actionContext.put(problemKey, confirmedItem.problem).performAction(confirmedItem.entry.action)
  }
}

private val popupId = ID("smart-mode")

/** The host's smart mode widget: action `smart-mode/show-problems` opens its popup. */
fun ContributionScope.smartModeWidget() {
  gotoProviderFactory(popupId, SmartModePopup)
  actions(Action(ActionId("smart-mode/show-problems"), "Show Smart Mode Problems", { context ->
    performGotoPanelAction(listOf(popupId), context)
    Propagate.STOP
  }))
}
