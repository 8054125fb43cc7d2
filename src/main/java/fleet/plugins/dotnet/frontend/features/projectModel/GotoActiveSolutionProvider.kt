/*
 * Backs a goto panel for picking a solution file. The factory builds a provider from the solution
 * set found in the action context. search turns each query into a flow of results, and results
 * draws them. Only the set captured when the provider is created is ever searched. Entities in
 * that set are checked again on each emission.
 */
package fleet.plugins.dotnet.frontend.features.projectModel

import androidx.compose.runtime.Composable

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup

import fleet.api.name
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.kernel.queryAsFlow
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.SolutionFileEntity

import kotlinx.coroutines.flow.Flow

import noria.NoriaContext
import noria.model.ActionContext
import noria.ui.components.FocusTargetScope

/**
 * The solution files the panel offers, each with whether it is already active, and the matcher of the
 * typed query.
 */
internal class GotoActiveSolutionResult(val solutionFiles: List<Item>, val matcher: GotoMatcher) {
    /**
     * isActive is true when an ActiveSolutionFileEntity has this solution's fileAddress.
     */
    class Item(val solution: SolutionFileEntity, val isActive: Boolean)
}

/**
 * Lists the solution files the panel was opened with ([ActiveSolutionsKey]) whose names match the
 * query, following the store as solutions come, go and become active.
 */
internal class GotoActiveSolutionProvider(
    private val solutions: Set<SolutionFileEntity>,
) : GotoProvider<GotoActiveSolutionResult>() {
    /**
     * The companion is the factory, so the class itself can be passed where a GotoProviderFactory
     * is expected.
     */
    companion object : GotoProviderFactory<GotoActiveSolutionResult> {
        override val name: String
            get() = "Open Solution"
        override val plaqueText: String?
            get() = null

        /**
         * A missing ActiveSolutionsKey gives an empty set, so the panel shows its empty text
         * instead of failing.
         */
        @Composable
        override fun NoriaContext.createProvider(actionContext: ActionContext): GotoActiveSolutionProvider =
            GotoActiveSolutionProvider(actionContext[ActiveSolutionsKey] ?: emptySet())
    }

    override suspend fun search(
        queryText: String,
        options: Map<GotoProviderSearchOption, Boolean>,
        limit: Int,
    ): Flow<GotoActiveSolutionResult> {
        // The matcher is built once per query and is carried in every emitted result next to the
        // items.
        val matcher = GotoMatcher(queryText)
        return queryAsFlow {
            // exists() comes first because a captured solution may since have been removed. The
            // filter runs before take, so limit counts only matches. For example, five solutions
            // with three matches and a limit of 2 give the first two matches in the set's
            // iteration order.
            GotoActiveSolutionResult(
                solutions
                    .filter { it.exists() && matcher.matches(it.fileAddress.name) }
                    .take(limit)
                    .map { GotoActiveSolutionResult.Item(it, lookup(ActiveSolutionFileEntity::fileAddress, it.fileAddress).isNotEmpty()) },
                matcher,
            )
        }
    }

    override fun emptyText(): String = "No solution files"

    @Composable
    override fun FocusTargetScope.results(result: GotoActiveSolutionResult) {
        // No matches, removed solutions or a limit of 0 all lead here.
        if (result.solutionFiles.isEmpty()) {
            UiText(emptyText(), Theme[ThemeKeys.textDimmed])
        } else {
            solutionList(result)
        }
    }
}
