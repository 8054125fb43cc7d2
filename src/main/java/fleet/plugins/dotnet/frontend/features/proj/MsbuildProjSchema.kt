package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.language.xml.*
import fleet.protocol.code.daemon.DaemonApi
import kotlinx.coroutines.flow.asFlow

const val addProjectReferenceTemplate = "<ProjectReference Include=\"$caret\" />"

/**
 * The package is chosen at the caret; the wildcard version takes the newest one until a version is chosen.
 */
const val addPackageReferenceWithWildCardTemplate = "<PackageReference Include=\"$caret\" Version=\"*\" />"

private val plainDataProperties = "RootNamespace AssemblyName Nullable ImplicitUsings Version AssemblyVersion FileVersion " +
  "InformationalVersion PackageVersion PackageId Authors Company Product Description Copyright Title PackageTags " +
  "PackageProjectUrl RepositoryUrl PackageLicenseExpression DefineConstants NoWarn WarningsAsErrors DocumentationFile " +
  "ApplicationIcon StartupObject RuntimeIdentifier"

private val plainDataPieces = listOf(DataSchemaThird, DataTag7, DataTag8, DataTag9, MsbuildProjSchemaLambda5, MsbuildProjSchemaLambda6,
  MsbuildProjSchemaLambda43, MsbuildProjSchemaLambda46, MsbuildProjSchemaLambda47, MsbuildProjSchemaLambda48,
  MsbuildProjSchemaLambda49, MsbuildProjSchemaLambda50, MsbuildProjSchemaLambda51, MsbuildProjSchemaTag3, MsbuildProjSchemaTag23,
  MsbuildProjSchemaTag39, MsbuildProjSchemaTag40, SchemaTagBlock2, SchemaTagBlock10, SchemaTagBlock11, SchemaTagBlock12,
  SchemaTagBlock13, SchemaTagBlock14, SchemaTagBlock16, SchemaTagBlock17, SchemaTagBlock18, SchemaTagBlock22)

private val booleanProperties = "Optimize DebugSymbols TreatWarningsAsErrors AllowUnsafeBlocks CheckForOverflowUnderflow " +
  "Deterministic GenerateDocumentationFile IsPackable IsTestProject GeneratePackageOnBuild SignAssembly DelaySign " +
  "AutoGenerateBindingRedirects GenerateAssemblyInfo AppendTargetFrameworkToOutputPath AppendRuntimeIdentifierToOutputPath " +
  "SelfContained PublishSingleFile PublishTrimmed PublishReadyToRun InvariantGlobalization UseWindowsForms UseWPF " +
  "EnableDefaultCompileItems EnableDefaultItems ProduceReferenceAssembly ServerGarbageCollection ConcurrentGarbageCollection " +
  "TieredCompilation RunAnalyzers EnforceCodeStyleInBuild Prefer32Bit"

private val booleanDataPieces = listOf(BooleanDataSchemaFirst, BooleanDataSchemaSecond, BooleanDataTag63, BooleanDataTag64,
  BooleanDataTag65, BooleanDataTag66, BooleanDataTag67, BooleanDataTag68, BooleanDataTag69, BooleanDataTag70,
  MsbuildProjSchemaLambda52, MsbuildProjSchemaLambda53, MsbuildProjSchemaLambda56, MsbuildProjSchemaLambda57,
  MsbuildProjSchemaLambda58, MsbuildProjSchemaLambda59, MsbuildProjSchemaLambda61, MsbuildProjSchemaLambda62,
  MsbuildProjSchemaTag25, MsbuildProjSchemaTag26, MsbuildProjSchemaTag27, MsbuildProjSchemaTag28, MsbuildProjSchemaTag29,
  MsbuildProjSchemaTag30, MsbuildProjSchemaTag31, MsbuildProjSchemaTag32, MsbuildProjSchemaTag33, MsbuildProjSchemaTag34,
  MsbuildProjSchemaTag35, MsbuildProjSchemaTag36, MsbuildProjSchemaTag38, SchemaTagBlock15)

/**
 * The schema of MSBuild project files (`.csproj` and the like).
 */
val msbuildProjSchema: XmlSchemeBuilder = XmlSchemeBuilder().apply {
  tag("Project", InProjectHandler) {
    attribute("Sdk")
    attribute("ToolsVersion")
    attribute("DefaultTargets")
    tag("PropertyGroup", InPropertyGroupHandler) {
      MsbuildProjSchemaLambda55(this)
      tag("OutputType", MsbuildProjSchemaTag4)
      tag("TargetFramework", SchemaTagBlock19)
      tag("TargetFrameworks", SchemaTagBlock20)
      tag("LangVersion", SchemaTagBlock21)
      tag("Configuration", MsbuildProjSchemaLambda44)
      tag("Platform", MsbuildProjSchemaLambda45)
      tag("OutputPath", MsbuildProjSchemaLambda54)
      tag("DebugType", MsbuildProjSchemaTag37)
      tag("ProcessorArchitecture", MsbuildProjSchemaTag24)
      tag("ErrorReport", MsbuildProjSchemaTag41)
      tag("WarningLevel", MsbuildProjSchemaTag42)
      tag("FileAlignment", MsbuildProjSchemaLambda60)
      plainDataProperties.split(' ').zip(plainDataPieces).forEach { (name, body) -> tag(name, body) }
      booleanProperties.split(' ').zip(booleanDataPieces).forEach { (name, body) -> tag(name, body) }
    }
    tag("ItemGroup", ::inItemGroupHandler) {
      MsbuildProjSchemaLambda55(this)
      tag("PackageReference", PackageReferenceTagSchema)
      tag("ProjectReference", ProjectReferenceTagSchema)
      tag("Reference", ReferenceTagSchema)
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
  val tag = getRoot(editor)?.leafByOffset(selection.caretOffset)?.xmlIncludingTagNode() ?: return null
  val indent = getTagInsertParams(tag, editor.document.text, selection)?.indent ?: return null
  return listOf("PropertyGroup", "ItemGroup").map { name ->
    codeActionCompletion(name, "<$name>\n$indent  $caret\n$indent</$name>", selection.completionPrefix.length,
                         finalInsertion = selection.completionPrefix)
  }.let { XmlCompletionResult(it.asFlow()) }
}

suspend fun inPropertyGroupHandler(editor: EditorEntity, selection: CompletionSelection): XmlCompletionResult? =
  childTagItems("PropertyGroup", selection)

suspend fun inItemGroupHandler(editor: EditorEntity, selection: CompletionSelection): XmlCompletionResult? =
  childTagItems("ItemGroup", selection)

// The group's tags with the caret where their value goes; completion opens again where the schema offers values.
private fun childTagItems(group: String, selection: CompletionSelection): XmlCompletionResult =
  msbuildProjSchema.tags.getValue("Project").tags.getValue(group).tags.values.map { tag ->
    val include = tag.attributes.containsKey("Include")
    val text = when {
      tag.name == "PackageReference" -> addPackageReferenceWithWildCardTemplate
      tag.name == "ProjectReference" -> addProjectReferenceTemplate
      include -> "<${tag.name} Include=\"$caret\" />"
      else -> "<${tag.name}>$caret</${tag.name}>"
    }
    val completes = if (include) tag.attributes["Include"] != null else !tag.values.isNullOrEmpty() || tag.dataHandler != null
    codeActionCompletion(tag.name, text, selection.completionPrefix.length, finalInsertion = selection.completionPrefix,
                         actions = if (completes) listOf(DaemonApi.InvokeCompletion) else emptyList())
  }.let { XmlCompletionResult(it.asFlow()) }
