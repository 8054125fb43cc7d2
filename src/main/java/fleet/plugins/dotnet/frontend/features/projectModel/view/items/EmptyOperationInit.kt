/*
 * Initializer that sets nothing on a newly created operation entity.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

val emptyOperationInit: SolutionViewOperationEntity.() -> Unit = {}
