/*
 * Fills a new retainer: stores the document and makes the operation entity its owner.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import fleet.common.document.DocumentEntity

internal fun documentRetainerInit(document: DocumentEntity, entity: SolutionViewOperationEntity): SolutionViewDocumentRetainerEntity.() -> Unit = {
    this.document = document
    owner = entity
}
