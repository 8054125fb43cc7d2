/*
 * Registers everything the .NET plug-in contributes when the host runs load on a
 * ContributionScope. This covers the generated entity registrars, the solution view, statistics,
 * and language features for solution files, C# files and MSBuild project files. It also adds a C#
 * file template, solution and dump actions, build tool setup and document context. C# completion
 * and go-to-definition parse the whole document text again on every request. The companion object
 * serves as the plug-in's key.
 */
package fleet.plugins.dotnet.frontend

import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.Completion
import fleet.frontend.lang.CompletionProvider
import fleet.frontend.lang.DefinitionProvider
import fleet.frontend.lang.DefinitionTarget
import fleet.frontend.lang.FileType
import fleet.frontend.lang.Highlighter
import fleet.frontend.lang.languageFeature
import fleet.frontend.actions.actions
import fleet.frontend.template.fileTemplateProvider
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.plugins.dotnet.frontend.features.build.actions.buildProjectAction
import fleet.plugins.dotnet.frontend.features.commenter.CSharpCommenter
import fleet.plugins.dotnet.frontend.features.debugger.registerActions
import fleet.plugins.dotnet.frontend.features.diagnostic.registerDumpActionsProvider
import fleet.plugins.dotnet.frontend.features.diagnostic.showDumpActionsAction
import fleet.plugins.dotnet.frontend.features.dummyCompletion.getCsDummyCompletion
import fleet.plugins.dotnet.frontend.features.dummyNavigation.FoundDefinitionFit
import fleet.plugins.dotnet.frontend.features.dummyNavigation.getDefinition
import fleet.plugins.dotnet.frontend.features.fus.setupStatistic
import fleet.plugins.dotnet.frontend.features.markup.slnNodeHighlighter
import fleet.plugins.dotnet.frontend.features.proj.msbuildProjSchema
import fleet.plugins.dotnet.frontend.features.projectModel.chooseSolutionAction
import fleet.plugins.dotnet.frontend.features.projectModel.closeActiveSolutionAction
import fleet.plugins.dotnet.frontend.features.projectModel.createChooseSolutionFileAction
import fleet.plugins.dotnet.frontend.features.projectModel.registerActiveSolutionProvider
import fleet.plugins.dotnet.frontend.features.projectModel.resetDotnetBuildTools
import fleet.plugins.dotnet.frontend.features.projectModel.setActiveSolutionAction
import fleet.plugins.dotnet.frontend.features.projectModel.setupBuildTools
import fleet.plugins.dotnet.frontend.features.projectModel.setupDocumentContext
import fleet.plugins.dotnet.frontend.features.projectModel.view.NewDotnetProjectDialogEntityGeneratedRegistrar
import fleet.plugins.dotnet.frontend.features.projectModel.view.SolutionViewGeneratedRegistrar
import fleet.plugins.dotnet.frontend.features.projectModel.view.setupSolutionView
import fleet.plugins.dotnet.frontend.features.psi.parser.parseCSharp
import fleet.plugins.dotnet.frontend.features.sln.parser.parseSln
import fleet.plugins.dotnet.frontend.features.templates.CSharpFileTemplateProvider

/** The language id of C# documents. */
const val cSharpId = "csharp"

/** The media type of C# files. */
const val cSharpMediaType = "text/x-csharp"

/**
 * This language id ties the .sln file type to the highlighter registered for it.
 */
private const val slnId = "sln"

/**
 * This language id ties the three MSBuild project extensions to the project schema registered
 * below.
 */
private const val msbuildId = "msbuild"

/** The plug-in's start: the host makes it and runs [load], which contributes what the features define. */
class DotnetPlugin : Plugin<Any> {
  /**
   * The companion object itself is the key, so passing DotnetPlugin as a value finds this plug-in.
   */
  override val key: Any get() = DotnetPlugin

  override fun ContributionScope.load() {
    register(SolutionViewGeneratedRegistrar)
    register(NewDotnetProjectDialogEntityGeneratedRegistrar)
    setupSolutionView()
    setupStatistic()

    languageFeature(slnId, FileType("sln"))
    languageFeature(slnId, Highlighter(::parseSln, ::slnNodeHighlighter))

    languageFeature(cSharpId, FileType("cs"))
    languageFeature(cSharpId, CSharpCommenter())
    // Parses the current text on each call, then maps the dummy completion's items and its start
    // and end offsets into a Completion that replaces that range.
    languageFeature(cSharpId, CompletionProvider { document, offset ->
      val result = getCsDummyCompletion(parseCSharp(document.text.charSequence()), offset)
      Completion(result.items.map { it.item }, result.start, result.end)
    })
    // When no leaf exists at the offset, there is nothing to resolve and the result is an empty
    // list. Otherwise each definition's identifier range is returned, and it is flagged exact only
    // when its fit is FoundDefinitionFit.Exact.
    languageFeature(cSharpId, DefinitionProvider { document, offset ->
      val node = parseCSharp(document.text.charSequence()).leafByOffset(offset) ?: return@DefinitionProvider emptyList()
      getDefinition(node).definitions.map { DefinitionTarget(it.id.startOffset, it.id.endOffset, it.fit == FoundDefinitionFit.Exact) }
    })

    // Registers C#, F# and Visual Basic project files under one MSBuild language, so all three
    // share the schema below.
    listOf("csproj", "fsproj", "vbproj").forEach { languageFeature(msbuildId, FileType(it)) }
    languageFeature(msbuildId, msbuildProjSchema)

    fileTemplateProvider("cs", CSharpFileTemplateProvider)

    createChooseSolutionFileAction()
    registerActiveSolutionProvider()
    registerDumpActionsProvider()
    actions(closeActiveSolutionAction, chooseSolutionAction, setActiveSolutionAction, showDumpActionsAction)

    // contributorScope is the plug-in's scope. buildProjectAction passes it to the PerformScope
    // whose coroutineScope launches the build.
    setupBuildTools(contributorScope)
    setupDocumentContext()
    registerActions()
    actions(resetDotnetBuildTools, buildProjectAction(contributorScope))
  }

  /** The plug-in's key: `findPluginScope(DotnetPlugin)` is its scope. */
  companion object
}
