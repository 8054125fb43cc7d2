/*
 * Creates a new document retainer entity in the shared scope, sets its document and owner through
 * documentRetainerInit, and returns it.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.document.DocumentEntity
import fleet.kernel.SharedChangeScope

internal fun documentRetainerFactory(document: DocumentEntity, entity: SolutionViewOperationEntity): SharedChangeScope.() -> SolutionViewDocumentRetainerEntity = {
    new(SolutionViewDocumentRetainerEntity::class) { documentRetainerInit(document, entity)(this) }
}
