/*
 * Lets the user pick, set and close the active .NET solution of a project root, and renders the
 * goto-panel list of candidate solutions. "Open Solution" and the smart-mode "Add…" action both
 * open the goto panel under GotoActiveSolutionProviderID, passing the candidates through
 * ActiveSolutionsKey. Choosing an entry closes the dialog and calls setActiveSolution, which "Set
 * Active Solution" also reaches from a selected file via its parent directory's content root.
 * Closing deletes the matching ActiveSolutionFileEntity instead. Each presentation lambda hides
 * its action unless the first selected file is a .sln or .csproj in a suitable state.
 */
package fleet.plugins.dotnet.frontend.features.projectModel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.api.name
import fleet.api.parent
import fleet.common.fs.SharedProjectRootEntity
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.popupItemCellColors
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.localPluginScope
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.gotoPanelListCell
import fleet.frontend.ui.gotoPanel.gotoPanelPadding
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.layout.closeDialogAction
import fleet.kernel.saga
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.findPluginScope
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.SolutionFileEntity
import fleet.plugins.dotnet.common.services.ActiveSolutionService
import fleet.plugins.dotnet.frontend.DotnetPlugin
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId
import fleet.plugins.smartMode.common.SmartModeProblemId
import fleet.plugins.smartMode.common.sharedProjectRoot
import fleet.plugins.smartMode.frontend.Availability
import fleet.plugins.smartMode.frontend.SmartModeProblemActionEntity
import fleet.plugins.smartMode.frontend.registerSmartModeProblemAction

import noria.OptOutFromScopes
import noria.model.Action
import noria.model.ActionId
import noria.model.Propagate
import noria.model.UniqueDataKey
import noria.model.performAction
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel
import noria.ui.core.boundary

/**
 * Only the first file of the selection is considered, and its address is matched against
 * ActiveSolutionFileEntity.fileAddress in the thread-bound database.
 */
val closeActiveSolutionAction: Action = Action(

    DotnetActionId.CloseActiveSolution.id,

    "Close Active Solution",

    { context ->

        val fileAddress = FleetDataKeys.files.get(context.attrsMap)?.firstOrNull()?.fileAddress

        // With no selected file nothing is deleted, but the action still ends with STOP.
        if (fileAddress != null) {

            val matches = lookupImpl(
                DbContext.threadBound.impl,
                ActiveSolutionFileEntity::fileAddress,
                fileAddress,
                ActiveSolutionFileEntity::class,
            )

            // at most one active solution may match; more than one is an error
            var single: ActiveSolutionFileEntity? = null
            var found = false
            // A second element throws before it is assigned, so single ends as the only match, or
            // null when there are none.
            for (element in matches) {
                if (found) {
                    throw IllegalArgumentException("Collection contains more than one matching element: $single, $element")
                }
                single = element
                found = true
            }

            val activeSolution = single

            if (activeSolution != null) {

                // The deletion is scheduled through changeAsync on the DotnetPlugin scope rather
                // than done inline in the action body.
                findPluginScope(DotnetPlugin).changeAsync {

                    delete(activeSolution)

                }

            }

        }

        Propagate.STOP

    },

    presentation@{ actionContext, defaultPresentation ->

        val fileAddress = FleetDataKeys.files.get(actionContext.attrsMap)?.firstOrNull()?.fileAddress

        // A null presentation means the action is not offered for this context.
        if (fileAddress == null) {

            return@presentation null

        }

        // The check ignores case, so "App.SLN" passes while "app.sln.bak" does not.
        val isSolutionOrProject = fileAddress.name.endsWith(".sln", ignoreCase = true) ||

                       fileAddress.name.endsWith(".csproj", ignoreCase = true)

        if (!isSolutionOrProject) {

            null

        } else {

            val activeSolutions = lookupImpl(
                DbContext.threadBound.impl,
                ActiveSolutionFileEntity::fileAddress,
                fileAddress,
                ActiveSolutionFileEntity::class,
            )

            // The close action is offered only for a file that is currently an active solution.
            if (!activeSolutions.any()) {

                return@presentation null

            }

            defaultPresentation

        }

    },

)

/**
 * The candidate set is every SolutionFileEntity in the database, not just those of one root,
 * placed in the action context under ActiveSolutionsKey.
 */
val chooseSolutionAction: Action = Action(

    DotnetActionId.ShowSolutionSelector.id,

    "Open Solution",

    { actionContext ->

        findPluginScope(DotnetPlugin).saga {

            performGotoPanelAction(

                listOf(GotoActiveSolutionProviderID),

                actionContext.put(

                    ActiveSolutionsKey,

                    byEntityType(SolutionFileEntity::class)

                ),

            )

        }

        Propagate.STOP

    },

)

/**
 * Finds the project root whose content root is the selected file's parent directory, then hands
 * that root id and the file to setActiveSolution.
 */
val setActiveSolutionAction: Action = Action(

    ActionId("dotnet/set-active-solution"),

    "Set Active Solution",

    { context ->

        val fileAddress = FleetDataKeys.files.get(context.attrsMap)?.firstOrNull()?.fileAddress

        // Without a selection or a parent directory the whole saga is skipped.
        val parentDirectory = fileAddress?.parent()

        if (parentDirectory != null) {

            val pluginScope = findPluginScope(DotnetPlugin)

            pluginScope.saga {

                val contentRoots = SharedProjectRootEntity.fileAddressAttr

                    .entities(parentDirectory)

                    .filter {

                        it.tag.label == "resharper-content-root"

                    }

                // at most one content root may match; more than one is an error
                var single: SharedProjectRootEntity? = null
                var found = false
                // Same single-or-none rule as above; two tagged roots at one directory throw
                // inside the saga.
                for (element in contentRoots) {
                    if (found) {
                        throw IllegalArgumentException("Collection contains more than one matching element: $single, $element")
                    }
                    single = element
                    found = true
                }

                val root = single

                // No matching root means the action silently does nothing.
                if (root != null) {

                    pluginScope.setActiveSolution(root.id, fileAddress)

                }

            }

        }

        Propagate.STOP

    },

    presentation@{ actionContext, defaultPresentation ->

        val fileAddress = FleetDataKeys.files.get(actionContext.attrsMap)?.firstOrNull()?.fileAddress

        if (fileAddress == null) {

            return@presentation null

        }

        val isSolutionOrProject = fileAddress.name.endsWith(".sln", ignoreCase = true) ||

                       fileAddress.name.endsWith(".csproj", ignoreCase = true)

        if (!isSolutionOrProject) {

            null

        } else if (fileAddress.name.endsWith(".csproj", ignoreCase = true) &&
            byEntityType(SolutionFileEntity::class).any()) {

            // a project file is not offered while solution files exist
            null

        } else {

            // Reached for a .sln, or for a .csproj only when no SolutionFileEntity exists; with
            // App.sln indexed, Lib.csproj is hidden, otherwise it is offered unless already
            // active.
            val matches = lookupImpl(
                DbContext.threadBound.impl,
                ActiveSolutionFileEntity::fileAddress,
                fileAddress,
                ActiveSolutionFileEntity::class,
            )

            var single: ActiveSolutionFileEntity? = null
            var found = false
            for (element in matches) {
                if (found) {
                    throw IllegalArgumentException("Collection contains more than one matching element: $single, $element")
                }
                single = element
                found = true
            }

            val currentActiveSolution = single

            // An already-active file hides this action, so for a given file either set or close is
            // offered, never both.
            if (currentActiveSolution != null) {

                return@presentation null

            }

            defaultPresentation

        }

    },

)

/**
 * Carries the candidate solution set from the opening action to the goto provider; both opening
 * paths fill it.
 */
internal val ActiveSolutionsKey: UniqueDataKey<Set<SolutionFileEntity>> =

    UniqueDataKey<Set<SolutionFileEntity>>("dotnet/activeSolutions")

/**
 * The active entry cannot receive selection and is drawn in secondary text with an "active" label.
 */
@OptOutFromScopes
@Composable
internal fun FocusTargetScope.solutionList(result: GotoActiveSolutionResult) {

    boundary {

        val matcher = result.matcher

        val pluginScope = localPluginScope.current

        // Items are keyed by file address. The selection policy rejects the active item. Choosing
        // closes the dialog first, then activates the first chosen item's root and address.
        val model = listModel(

            items = result.solutionFiles,

            keyFn = { item -> item.solution.fileAddress },

            checkChangeSelectionPolicy = { item ->

                !item.isActive

            },

            listViewOptions = ListViewOptions(focusOnStartup = true, ctrlAClearsSelection = true),

            onElementChosen = { items ->

                actionContext.performAction(closeDialogAction)

                val solutionFileEntity = items.first().solution

                pluginScope.setActiveSolution(solutionFileEntity.root.id, solutionFileEntity.fileAddress)

                Propagate.STOP

            },

            listItemParametrized = { item, itemOpts ->

                val colors = popupItemCellColors(itemOpts)

                gotoPanelListCell(itemOpts) {

                    Spacer(Modifier.width(gotoPanelPadding))

                    // One color is used for both the name and the "active" label, so an active row
                    // is dimmed throughout.
                    val color = if (item.isActive) colors.secondaryText else colors.text

                    // The name is highlighted against the panel's matcher and trimmed in the
                    // middle when too long.
                    UiText(

                        buildStringWithMatcher(item.solution.fileAddress.name, matcher.toMatcher(), color = color),

                        trim = Trim.Middle,

                    )

                    if (item.isActive) {

                        Spacer(Modifier.width(8.dp))

                        UiText("active", color)

                    }

                }

            },

        )

        InnerList(model, focusable = true)

    }

}

/**
 * Shared by both opening paths and by the registration in registerActiveSolutionProvider, so they
 * must stay the same ID.
 */
internal val GotoActiveSolutionProviderID: GotoProviderFactory.ID =

    GotoProviderFactory.ID("active-solution")

/**
 * Registers a smart-mode problem action and binds it to the "no-active-solution-notification"
 * problem as an "Add…" entry in the smart-mode popup.
 */
fun ContributionScope.createChooseSolutionFileAction() {

    val chooseSolutionFileAction = registerSmartModeProblemAction(

        ActionId("choose-solution-file"),

        "Choose Solution File",

    ) { ctx, problem ->

        val root = problem.sharedProjectRoot

        // A problem without a shared project root opens nothing.
        if (root != null) {

            contributorScope.saga(root) {

                // Unlike "Open Solution", the candidates here are only the solution files
                // belonging to the problem's root.
                val solutions = lookupImpl(
                    DbContext.threadBound.impl,
                    SolutionFileEntity::root,
                    root,
                    SolutionFileEntity::class,
                )

                performGotoPanelAction(

                    listOf(GotoActiveSolutionProviderID),

                    ctx.put(ActiveSolutionsKey, solutions),

                )

            }

        }

    }

    // The entity ties the registered action to the problem id; order 0 and SmartModePopup control
    // where the "Add…" entry appears.
    new(SmartModeProblemActionEntity::class) {

        availability = Availability.SmartModePopup

        order = 0

        title = "Add…"

        smartModeProblemId = SmartModeProblemId("no-active-solution-notification")

        action = chooseSolutionFileAction

    }

}

fun ContributionScope.registerActiveSolutionProvider() {

    gotoProviderFactory(GotoActiveSolutionProviderID, GotoActiveSolutionProvider)

}

/**
 * The file may be null and is passed through unchanged to the service.
 */
internal fun PluginScope.setActiveSolution(id: ProjectRootId, file: FileAddress?) {

    saga {

        // single() throws unless exactly one ActiveSolutionService entity exists.
        val activeSolutionService = byEntityType(ActiveSolutionService::class)

            .single()

        activeSolutionService.setActiveSolution(id, file, true)

    }

}
