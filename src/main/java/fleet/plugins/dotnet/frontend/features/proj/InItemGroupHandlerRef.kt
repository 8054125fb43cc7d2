/*
 * Keeps a typed reference to inItemGroupHandler as a suspend function value.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity
import fleet.language.xml.CompletionSelection
import fleet.language.xml.XmlCompletionResult

/**
 * The explicit type makes compilation fail if the handler's signature stops matching.
 */
private val InItemGroupHandlerRef: suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult? =
  ::inItemGroupHandler
