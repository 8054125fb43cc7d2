/*
 * Defines editor actions that build, rebuild or clean the active solution, or build the active
 * project, of the document in the last shown editor. Every action goes through editorAction. Its
 * presentation appears only while the given check holds for the shown editor. Performing it runs
 * the build body on that editor and stops propagation when the body returns true. The checks and
 * bodies come from the build utilities, which find the document's code-insight state and the
 * active solution of its root.
 */
package fleet.plugins.dotnet.frontend.features.build.actions

import com.jetbrains.rhizomedb.takeIfExists
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.editorViewTypeId
import fleet.kernel.plugins.PluginScope
import fleet.plugins.dotnet.common.api.DotnetProjectDescriptor
import fleet.plugins.dotnet.common.entities.ActiveSolutionFileEntity
import fleet.plugins.dotnet.common.entities.DotnetDocumentStateEntity
import noria.model.Action
import noria.model.ActionId
import noria.model.PerformScope
import noria.model.Propagate

/**
 * What an editor's document is built with: the active solution of its root, the document's state and its active project.
 */
data class DocumentProjectModelInformation(
  val solutionFileEntity: ActiveSolutionFileEntity,
  val status: DotnetDocumentStateEntity,
  val projectDescriptor: DotnetProjectDescriptor,
)

/**
 * These solution actions stay hidden for a virtual solution, because validateBuildSolutionAction
 * needs a real solution file.
 */
fun buildSolutionAction(pluginScope: PluginScope): Action = editorSolutionAction(pluginScope, "dotnet/build-solution", "Build Solution", "Build")

fun rebuildSolutionAction(pluginScope: PluginScope): Action = editorSolutionAction(pluginScope, "dotnet/rebuild-solution", "Rebuild Solution", "Rebuild")

fun cleanSolutionAction(pluginScope: PluginScope): Action = editorSolutionAction(pluginScope, "dotnet/clean-solution", "Clean Solution", "Clean")

/**
 * Builds the active project of the shown editor's document, within its solution.
 */
fun buildProjectAction(pluginScope: PluginScope): Action =
  editorAction(pluginScope, ActionId("dotnet/build-project"), "Build Project", { getProjectModelInformationForDocument(it) != null }) {
    // This still works under a virtual solution: the request then carries no solution file.
    doProjectBuildAction(it, "Build")
  }

private fun editorSolutionAction(pluginScope: PluginScope, id: String, title: String, target: String): Action =
  editorAction(pluginScope, ActionId(id), title, ::validateBuildSolutionAction) { doSolutionBuildAction(it, target) }

/**
 * Offered while [available] holds for the last shown editor; [perform] runs on it.
 */
private fun editorAction(
  pluginScope: PluginScope,
  id: ActionId,
  title: String,
  available: (EditorEntity) -> Boolean,
  perform: PerformScope.(EditorEntity) -> Boolean,
): Action = Action(
  id,
  title,
  { context -> if (PerformScope(pluginScope, context).perform(shownEditor()!!)) Propagate.STOP else Propagate.CONTINUE },
  { _, presentation -> presentation.takeIf { shownEditor()?.let(available) == true } },
)

/**
 * The last shown editor view's entity is cast to EditorLayoutEntity and dropped if it no longer
 * exists. perform asserts the result is non-null, so an editor must be shown when the action runs.
 */
private fun shownEditor(): EditorEntity? = (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.takeIfExists()?.editor
