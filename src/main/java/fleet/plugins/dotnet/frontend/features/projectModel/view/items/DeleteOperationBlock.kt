/*
 * Lets a plain ChangeScope run the operation entity's delete inside a shared scope.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.shared

internal fun deleteOperationBlock(entity: SolutionViewOperationEntity): ChangeScope.() -> Unit = {
    shared(deleteOperation(entity))
}
