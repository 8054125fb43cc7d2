/*
 * Wraps inPropertyGroupHandler in a named singleton; invoking the object forwards to that
 * function, whose nullable result type allows no completion.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity
import fleet.language.xml.CompletionSelection
import fleet.language.xml.XmlCompletionResult

internal object InPropertyGroupHandler : suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult? by ::inPropertyGroupHandler
