/*
 * Lets the user choose which project a C# document is analysed in and which target framework of
 * that project is active, through actions, status bar entries and goto panels. All of these read
 * from the same database state. The document's state entity in the OpenedWithCodeInsight state
 * holds the project list. The active project's descriptor leads to a properties entity that holds
 * the framework list. Choosing a panel item rewrites the isActive flags in one of those entities.
 * The status bar lambdas and panels derive what they show from those flags.
 */
package fleet.plugins.dotnet.frontend.features.projectModel

import androidx.compose.runtime.Composable

import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.document.EditorEntity
import fleet.common.document.languageId
import fleet.frontend.actions.actions
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.statusBarExtension
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.frontend.ui.gotoPanel.GotoProviderWithSimpleList
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.dotnet.common.api.DocumentStateResult
import fleet.plugins.dotnet.common.api.FleetDotnetProjectContext
import fleet.plugins.dotnet.common.entities.DotnetDocumentStateEntity
import fleet.plugins.dotnet.common.entities.DotnetProjectPropertiesEntity
import fleet.plugins.dotnet.common.entities.TargetFrameworkContext
import fleet.plugins.dotnet.frontend.cSharpId
import fleet.plugins.dotnet.frontend.features.projectModel.view.actions.DotnetActionId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.Propagate

/**
 * Each ID is used twice: once when an action's perform opens the goto panel, and once when the
 * provider serving that panel is registered, so both uses must refer to the same value.
 */
private val ChangeProjectContextProviderFactoryID = GotoProviderFactory.ID("change-project-context")
private val ChangeTargetFrameworkContextProviderFactoryID = GotoProviderFactory.ID("change-target-framework")

/**
 * Both actions look up the last shown editor and return null unless its document is C# and there
 * is more than one choice. For example, a file in a single project never offers Change Project
 * Context.
 */
fun ContributionScope.setupDocumentContext() {
    // Show Actions
    actions(
        Action(
            trigger = DotnetActionId.ShowProjectContextSelector.id,
            presentation = ActionPresentation("Change Project Context"),
            condition = { actionContext, defaultPresentation ->
                val editor = (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.takeIfExists()?.editor
                val language = editor?.document?.languageId ?: return@Action null
                if (language != cSharpId) return@Action null // Only if we are in C#

                val projectsForEditor = getProjectsForEditor(editor)
                if (projectsForEditor.size <= 1) return@Action null // Only when there are more than one projects available

                defaultPresentation
            },
            perform = { actionContext ->
                performGotoPanelAction(listOf(ChangeProjectContextProviderFactoryID), actionContext)
                Propagate.STOP
            }
        ),
        Action(
            trigger = DotnetActionId.ShowTargetProjectSelector.id,
            presentation = ActionPresentation("Change Target Framework"),
            condition = { actionContext, defaultPresentation ->
                val editor = (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.takeIfExists()?.editor
                val language = editor?.document?.languageId ?: return@Action null
                if (language != cSharpId) return@Action null // Only if we are in C#

                val frameworksForEditor = getTargetFrameworkForEditor(editor)
                if (frameworksForEditor.size <= 1) return@Action null // Only when there are more than one target framework for one project

                defaultPresentation
            },
            perform = { actionContext ->
                performGotoPanelAction(listOf(ChangeTargetFrameworkContextProviderFactoryID), actionContext)
                Propagate.STOP
            }
        )
    )

    // Returns null both when the document has at most one project and when no project is flagged
    // active.
    statusBarExtension(DotnetActionId.ShowProjectContextSelector.id) { editor ->
        val projects = getProjectsForEditor(editor)
        if (projects.size <= 1) return@statusBarExtension null

        projects.firstOrNull { project -> project.isActive }?.displayName
    }

    statusBarExtension(DotnetActionId.ShowTargetProjectSelector.id) { editor ->
        val frameworks = getTargetFrameworkForEditor(editor)
        if (frameworks.size <= 1) return@statusBarExtension null

        // Unlike the panel's item names, this shows only the framework's displayName, with no
        // fallback to its id, so a framework without a display name yields null here.
        frameworks.firstOrNull { frameworkContext -> frameworkContext.isActive }?.framework?.displayName
    }

    // The two factories are registered under the IDs the actions open, which connects perform to
    // the panel contents.
    gotoProviderFactory(ChangeProjectContextProviderFactoryID, GotoProjectContextProvider)
    gotoProviderFactory(ChangeTargetFrameworkContextProviderFactoryID, GotoTargetFrameworkContextProvider)
}

/**
 * A null editor, or a document with no state entity in the OpenedWithCodeInsight state, gives an
 * empty list. The cast relies on getDocumentStateEntity having filtered for that state subtype.
 */
private fun getProjectsForEditor(editor: EditorEntity?): List<FleetDotnetProjectContext> {
    val documentStateEntity = getDocumentStateEntity(editor) ?: return emptyList()
    val documentState = documentStateEntity.state as DocumentStateResult.OpenedWithCodeInsight
    return documentState.projects
}

/**
 * Empty when there is no active project or when no properties entity exists for that project's
 * descriptor.
 */
private fun getTargetFrameworkForEditor(editor: EditorEntity?): List<TargetFrameworkContext> {
    val projectPropertiesEntity = getProjectPropertiesEntity(editor) ?: return emptyList()
    return projectPropertiesEntity.frameworks
}

private fun getProjectPropertiesEntity(editor: EditorEntity?): DotnetProjectPropertiesEntity? {
    // Uses the first project flagged active, then finds the properties entity whose descriptor
    // equals that project's descriptor.
    val activeProject = getProjectsForEditor(editor).firstOrNull { it.isActive } ?: return null
    return lookupOne(DotnetProjectPropertiesEntity::descriptor, activeProject.descriptor)
}

private fun getDocumentStateEntity(editor: EditorEntity?): DotnetDocumentStateEntity? {
    val document = editor?.document ?: return null
    // A document may have several state entities, and only the first one in the
    // OpenedWithCodeInsight state is used.
    return lookup(DotnetDocumentStateEntity::document, document).firstOrNull { entity -> entity.state is DocumentStateResult.OpenedWithCodeInsight }
}

/**
 * Lists the projects of the shown editor's document; the chosen one becomes the active one.
 */
internal object GotoProjectContextProvider : GotoDocumentContextProviderFactory<FleetDotnetProjectContext>("Change Project Context") {
    override fun items(editor: EditorEntity?): List<FleetDotnetProjectContext> = getProjectsForEditor(editor)

    override fun itemName(item: FleetDotnetProjectContext): String = item.displayName

    override fun choose(editor: EditorEntity?, item: FleetDotnetProjectContext) {
        val documentStateEntity = getDocumentStateEntity(editor) ?: return
        // Rebuilds the whole list rather than patching one entry, so exactly the projects whose
        // descriptor equals the chosen one become active. For example, with A active and B chosen,
        // the result is A inactive and B active.
        documentStateEntity.state = DocumentStateResult.OpenedWithCodeInsight(getProjectsForEditor(editor).map { it.copy(isActive = it.descriptor == item.descriptor) })
    }
}

/**
 * Lists the target frameworks of the active project of the shown editor's document; the chosen one becomes the active one.
 */
internal object GotoTargetFrameworkContextProvider : GotoDocumentContextProviderFactory<TargetFrameworkContext>("Change Target Framework") {
    override fun items(editor: EditorEntity?): List<TargetFrameworkContext> = getTargetFrameworkForEditor(editor)

    /**
     * Falls back to the framework id when there is no display name, so every item has a name.
     */
    override fun itemName(item: TargetFrameworkContext): String = item.framework.displayName ?: item.framework.id

    override fun choose(editor: EditorEntity?, item: TargetFrameworkContext) {
        val projectPropertiesEntity = getProjectPropertiesEntity(editor) ?: return
        // Marks active only the frameworks equal to the chosen one and clears the flag on all
        // others. Because this writes to the active project's properties entity, it does nothing
        // when no project is active.
        projectPropertiesEntity.frameworks = projectPropertiesEntity.frameworks.map { it.copy(isActive = it.framework == item.framework) }
    }
}

/**
 * A panel of the [items] of the editor shown when it opens; confirming one runs [choose] in a change.
 */
internal abstract class GotoDocumentContextProviderFactory<T>(override val name: String) : GotoProviderFactory<GotoProviderWithListResult<T>> {
    /**
     * These panels show no plaque text.
     */
    override val plaqueText: String? get() = null

    /**
     * Called on every search, so the list reflects the current entity state each time the query
     * changes.
     */
    abstract fun items(editor: EditorEntity?): List<T>

    abstract fun itemName(item: T): String

    abstract fun choose(editor: EditorEntity?, item: T)

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProviderWithSimpleList<T> {
        // The editor is captured once, when the panel opens. Later searches and the confirm step
        // use it even if another view is shown afterwards.
        val editor = (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.takeIfExists()?.editor
        return object : GotoProviderWithSimpleList<T>() {
            /**
             * Ignores options and limit. Each query returns the full item list together with a
             * matcher built from the query text.
             */
            override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<GotoProviderWithListResult<T>> =
                flowOf(GotoProviderWithListResult(items(editor), queryText, GotoMatcher(queryText)))

            override fun itemName(item: T): String = this@GotoDocumentContextProviderFactory.itemName(item)

            override fun onConfirm(actionContext: ActionContext, confirmedItem: T) {
                // Runs choose inside an asynchronous change, because both implementations assign
                // entity attributes.
                myPluginScope.changeAsync { choose(editor, confirmedItem) }
            }
        }
    }
}
