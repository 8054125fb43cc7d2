/*
 * Builds the MSBuild project-file schema and the completion handlers that offer tags inside it.
 * msbuildProjSchema is built once, top-down: Project with three attributes, then PropertyGroup and
 * ItemGroup. Each group takes a Condition attribute and named child tags configured by per-tag
 * schema callbacks. childTagItems reads this same schema back through msbuildProjSchema.tags. So a
 * child tag registered under a group becomes a completion item for that group with no other
 * change. inProjectHandler instead offers the two group tags, indented from where the caret's
 * enclosing tag takes content.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.language.xml.*
import fleet.protocol.code.daemon.DaemonApi
import kotlinx.coroutines.flow.asFlow

/**
 * childTagItems uses this text for the ProjectReference item, with $caret interpolated as the
 * Include value.
 */
const val addProjectReferenceTemplate = "<ProjectReference Include=\"$caret\" />"

/**
 * The package is chosen at the caret; the wildcard version takes the newest one until a version is chosen.
 */
const val addPackageReferenceWithWildCardTemplate = "<PackageReference Include=\"$caret\" Version=\"*\" />"

/**
 * The schema of MSBuild project files (`.csproj` and the like).
 */
val msbuildProjSchema: XmlSchemeBuilder = XmlSchemeBuilder().apply {
  // childTagItems looks up "Project" and the group names by these exact strings with getValue,
  // which throws NoSuchElementException when a key is missing; renaming a tag here must be matched
  // there.
  tag("Project", InProjectHandler) {
    attribute("Sdk")
    attribute("ToolsVersion")
    attribute("DefaultTargets")
    tag("PropertyGroup", InPropertyGroupHandler) {
      // Invoked directly on the group's own builder, so the Condition attribute belongs to
      // PropertyGroup itself, not to a child tag.
      ConditionAttributeSchema(this)
      tag("OutputType", OutputTypeTagSchema)
      tag("TargetFramework", TargetFrameworkTagSchema)
      tag("TargetFrameworks", TargetFrameworksTagSchema)
      tag("LangVersion", LangVersionTagSchema)
      tag("Configuration", ConfigurationTagSchema)
      tag("Platform", PlatformTagSchema)
      tag("OutputPath", OutputPathTagSchema)
      tag("DebugType", DebugTypeTagSchema)
      tag("ProcessorArchitecture", ProcessorArchitectureTagSchema)
      tag("ErrorReport", ErrorReportTagSchema)
      tag("WarningLevel", WarningLevelTagSchema)
      tag("FileAlignment", FileAlignmentTagSchema)
      tag("RootNamespace", RootNamespaceTagSchema)
      tag("AssemblyName", AssemblyNameTagSchema)
      tag("Nullable", NullableTagSchema)
      tag("ImplicitUsings", ImplicitUsingsTagSchema)
      tag("Version", VersionTagSchema)
      tag("AssemblyVersion", AssemblyVersionTagSchema)
      tag("FileVersion", FileVersionTagSchema)
      tag("InformationalVersion", InformationalVersionTagSchema)
      tag("PackageVersion", PackageVersionTagSchema)
      tag("PackageId", PackageIdTagSchema)
      tag("Authors", AuthorsTagSchema)
      tag("Company", CompanyTagSchema)
      tag("Product", ProductTagSchema)
      tag("Description", DescriptionTagSchema)
      tag("Copyright", CopyrightTagSchema)
      tag("Title", TitleTagSchema)
      tag("PackageTags", PackageTagsTagSchema)
      tag("PackageProjectUrl", PackageProjectUrlTagSchema)
      tag("RepositoryUrl", RepositoryUrlTagSchema)
      tag("PackageLicenseExpression", PackageLicenseExpressionTagSchema)
      tag("DefineConstants", DefineConstantsTagSchema)
      tag("NoWarn", NoWarnTagSchema)
      tag("WarningsAsErrors", WarningsAsErrorsTagSchema)
      tag("DocumentationFile", DocumentationFileTagSchema)
      tag("ApplicationIcon", ApplicationIconTagSchema)
      tag("StartupObject", StartupObjectTagSchema)
      tag("RuntimeIdentifier", RuntimeIdentifierTagSchema)
      tag("Optimize", OptimizeTagSchema)
      // A lambda with receiver rather than an object like its neighbours; Kotlin treats both
      // function types as interchangeable here.
      tag("DebugSymbols", DebugSymbolsTagSchema)
      tag("TreatWarningsAsErrors", TreatWarningsAsErrorsTagSchema)
      tag("AllowUnsafeBlocks", AllowUnsafeBlocksTagSchema)
      tag("CheckForOverflowUnderflow", CheckForOverflowUnderflowTagSchema)
      tag("Deterministic", DeterministicTagSchema)
      tag("GenerateDocumentationFile", GenerateDocumentationFileTagSchema)
      tag("IsPackable", IsPackableTagSchema)
      tag("IsTestProject", IsTestProjectTagSchema)
      tag("GeneratePackageOnBuild", GeneratePackageOnBuildTagSchema)
      tag("SignAssembly", SignAssemblyTagSchema)
      tag("DelaySign", DelaySignTagSchema)
      tag("AutoGenerateBindingRedirects", AutoGenerateBindingRedirectsTagSchema)
      tag("GenerateAssemblyInfo", GenerateAssemblyInfoTagSchema)
      tag("AppendTargetFrameworkToOutputPath", AppendTargetFrameworkToOutputPathTagSchema)
      tag("AppendRuntimeIdentifierToOutputPath", AppendRuntimeIdentifierToOutputPathTagSchema)
      tag("SelfContained", SelfContainedTagSchema)
      tag("PublishSingleFile", PublishSingleFileTagSchema)
      tag("PublishTrimmed", PublishTrimmedTagSchema)
      tag("PublishReadyToRun", PublishReadyToRunTagSchema)
      tag("InvariantGlobalization", InvariantGlobalizationTagSchema)
      tag("UseWindowsForms", UseWindowsFormsTagSchema)
      tag("UseWPF", UseWPFTagSchema)
      tag("EnableDefaultCompileItems", EnableDefaultCompileItemsTagSchema)
      tag("EnableDefaultItems", EnableDefaultItemsTagSchema)
      tag("ProduceReferenceAssembly", ProduceReferenceAssemblyTagSchema)
      tag("ServerGarbageCollection", ServerGarbageCollectionTagSchema)
      tag("ConcurrentGarbageCollection", ConcurrentGarbageCollectionTagSchema)
      tag("TieredCompilation", TieredCompilationTagSchema)
      tag("RunAnalyzers", RunAnalyzersTagSchema)
      tag("EnforceCodeStyleInBuild", EnforceCodeStyleInBuildTagSchema)
      tag("Prefer32Bit", Prefer32BitTagSchema)
    }
    // Here the handler is a function reference to inItemGroupHandler below, unlike the other
    // group, which names InPropertyGroupHandler.
    tag("ItemGroup", ::inItemGroupHandler) {
      ConditionAttributeSchema(this)
      tag("PackageReference", PackageReferenceTagSchema)
      tag("ProjectReference", ProjectReferenceTagSchema)
      tag("Reference", ReferenceTagSchema)
      // All four item kinds share one callback, ItemGroupItemSchema, so they get identical
      // attributes and completion behaviour.
      listOf("Compile", "None", "Content", "EmbeddedResource").forEach { tag(it, ItemGroupItemSchema) }
      listOf("Folder", "Using").forEach { tag(it, IncludeOnlyTagSchema) }
    }
  }
}

/**
 * In `<Project>`: a property group and an item group, each inserted on lines of its own with the caret
 * inside.
 */
suspend fun inProjectHandler(editor: EditorEntity, selection: CompletionSelection): XmlCompletionResult? {
  // Takes the leaf at the caret and its tag via xmlIncludingTagNode; a failed parse or no such
  // node returns null, so no items are offered.
  val tag = getRoot(editor)?.leafByOffset(selection.caretOffset)?.xmlIncludingTagNode() ?: return null
  // Only the indent is used. getTagInsertParams returns null for a tag without an end tag, which
  // also ends here with null. With the caret in the content, the indent is the caret line's
  // leading whitespace.
  val indent = getTagInsertParams(tag, editor.document.text, selection)?.indent ?: return null
  // Each item spans three lines: the open tag, a caret line two spaces deeper than indent, and the
  // close tag at indent; with two-space indent the caret sits at four.
  return listOf("PropertyGroup", "ItemGroup").map { name ->
    codeActionCompletion(name, "<$name>\n$indent  $caret\n$indent</$name>", selection.completionPrefix.length,
                         finalInsertion = selection.completionPrefix)
  }.let { XmlCompletionResult(it.asFlow()) }
}

/**
 * editor is unused; the items depend only on the schema's PropertyGroup children and the typed
 * prefix.
 */
suspend fun inPropertyGroupHandler(editor: EditorEntity, selection: CompletionSelection): XmlCompletionResult? =
  childTagItems("PropertyGroup", selection)

/**
 * Same as above, for the children registered under ItemGroup.
 */
suspend fun inItemGroupHandler(editor: EditorEntity, selection: CompletionSelection): XmlCompletionResult? =
  childTagItems("ItemGroup", selection)

// The group's tags with the caret where their value goes; completion opens again where the schema offers values.
private fun childTagItems(group: String, selection: CompletionSelection): XmlCompletionResult =
  msbuildProjSchema.tags.getValue("Project").tags.getValue(group).tags.values.map { tag ->
    val include = tag.attributes.containsKey("Include")
    // Chooses the inserted text. The two reference tags use fixed templates, and other tags
    // declaring Include become self-closing with the caret in Include. The rest get an open/close
    // pair with the caret between.
    val text = when {
      // Matched by name before the Include check, so the template's Version="*" is added even
      // though the tag may also declare Include.
      tag.name == "PackageReference" -> addPackageReferenceWithWildCardTemplate
      tag.name == "ProjectReference" -> addProjectReferenceTemplate
      include -> "<${tag.name} Include=\"$caret\" />"
      else -> "<${tag.name}>$caret</${tag.name}>"
    }
    // For Include tags, containsKey alone is not enough: a key mapped to null leaves completes
    // false. Other tags complete when they have listed values or a data handler.
    val completes = if (include) tag.attributes["Include"] != null else !tag.values.isNullOrEmpty() || tag.dataHandler != null
    // InvokeCompletion is attached only when completes holds, so a tag with nothing to offer is
    // inserted without reopening completion.
    codeActionCompletion(tag.name, text, selection.completionPrefix.length, finalInsertion = selection.completionPrefix,
                         actions = if (completes) listOf(DaemonApi.InvokeCompletion) else emptyList())
  }.let { XmlCompletionResult(it.asFlow()) }
