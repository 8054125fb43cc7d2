/*
 * Creates a new operation entity in the shared scope with the empty initializer applied.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.kernel.SharedChangeScope

internal val newOperationEntityInShared: SharedChangeScope.() -> SolutionViewOperationEntity = {
    new(
        SolutionViewOperationEntity::class
    ) { emptyOperationInit(this) }
}
