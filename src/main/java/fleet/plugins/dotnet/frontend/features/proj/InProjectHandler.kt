package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity

/**
 * Implemented by delegation to ::inProjectHandler, so invoking this object suspends and calls it.
 */
internal object InProjectHandler : suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult? by ::inProjectHandler
