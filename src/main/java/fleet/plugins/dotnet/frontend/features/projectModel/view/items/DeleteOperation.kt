/*
 * Builds a shared-scope change that deletes the given operation entity.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.kernel.SharedChangeScope

fun deleteOperation(entity: SolutionViewOperationEntity): SharedChangeScope.() -> Unit = { delete(entity) }
