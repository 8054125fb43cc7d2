package fleet.plugins.dotnet.frontend.features.projectModel.view.items

/**
 * An item of the solution view's tree.
 */
interface SolutionViewTreeItem
