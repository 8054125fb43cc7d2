package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity

/**
 * Implemented by delegation to ::inPropertyGroupHandler, so invoking this object suspends and
 * calls it.
 */
internal object InPropertyGroupHandler : suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult? by ::inPropertyGroupHandler
