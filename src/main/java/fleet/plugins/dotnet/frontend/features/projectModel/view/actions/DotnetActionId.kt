/*
 * Defines the fixed set of action identifiers for the .NET solution view and related commands.
 * Each enum constant pairs with one slash-separated string, which is wrapped into an ActionId when
 * the constant is created. Actions refer to these by constant, as runDotnetUnitTestAction does
 * with RunTests, so each raw string appears only here.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import noria.model.ActionId

/**
 * The constructor parameter is not stored as a property. It is only read to build the id field, so
 * callers cannot get the raw string back from a constant.
 */
enum class DotnetActionId(id: String) {
  ShowContextMenu("dotnet/solution/open-context-menu"),
  AddProject("dotnet/create-project"),
  AddExistingProject("dotnet/add-existing-project"),
  BuildProject("dotnet/solution/build-project"),
  BuildSolution("dotnet/solution/build-solution"),
  RebuildSolution("dotnet/solution/rebuild-solution"),
  CleanSolution("dotnet/solution/clean-up-solution"),
  CopyFile("dotnet/solution/copy-file"),
  CutFile("dotnet/solution/cut-file"),
  Delete("dotnet/solution/delete"),
  Rename("dotnet/solution/initiate-renaming"),
  NewFile("dotnet/solution/initiate-file-creation"),
  NewFolder("dotnet/solution/initiate-folder-creation"),
  NewSolutionFolder("dotnet/solution/initiate-solution-folder-creation"),
  NewProject("dotnet/solution/new-project"),
  ReloadProject("dotnet/solution/reload-project"),
  ReloadProjectWithDiag("dotnet/solution/reload-project-with-diagnostic"),
  RemoveProjectDependency("dotnet/solution/remove-project-dependency"),
  RemovePackageDependency("dotnet/solution/remove-package-dependency"),
  AddProjectDependency("dotnet/solution/add-project-dependency"),
  AddPackageDependency("dotnet/solution/add-package-dependency"),
  PasteFile("dotnet/solution/paste-file"),
  RunTests("dotnet/solution/run-unit-tests"),
  ShowInSolution("dotnet/solution/show-in-solution"),
  Undo("dotnet/solution/undo"),
  Redo("dotnet/solution/redo"),
  ShowProjectContextSelector("dotnet/show-project-context-selector"),
  ShowTargetProjectSelector("dotnet/show-target-framework-selector"),
  ShowSolutionSelector("dotnet/open-solution"),
  CloseActiveSolution("dotnet/close-active-solution"),
  InvalidateResharperCaches("dotnet/invalidate-resharper-caches"),
  NewSolutionView("dotnet/solution/new-tool"),
  JumpToSolutionView("dotnet/solution/jump-to-tool");

  /**
   * Built once per constant during enum initialization, so every use of a constant shares the same
   * ActionId instance.
   */
  val id: ActionId = ActionId(id)
}
