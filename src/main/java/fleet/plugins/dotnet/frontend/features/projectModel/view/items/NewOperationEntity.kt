/*
 * Creates a fresh operation entity by running the shared-scope creator from a ChangeScope.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.shared

internal val newOperationEntity: ChangeScope.() -> SolutionViewOperationEntity = {
    shared(newOperationEntityInShared)
}
