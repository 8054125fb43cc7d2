/*
 * Runs the retainer factory in a shared scope from a plain ChangeScope and returns the new
 * document retainer entity.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.kernel.shared

internal fun documentRetainerBlock(document: DocumentEntity, entity: SolutionViewOperationEntity): ChangeScope.() -> SolutionViewDocumentRetainerEntity = {
    shared(documentRetainerFactory(document, entity))
}
