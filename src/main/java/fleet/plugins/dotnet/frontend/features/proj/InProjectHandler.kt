/*
 * Wraps inProjectHandler in a named singleton whose suspend completion function type is
 * implemented by delegating each call to it.
 */
package fleet.plugins.dotnet.frontend.features.proj

import fleet.common.document.EditorEntity
import fleet.language.xml.CompletionSelection
import fleet.language.xml.XmlCompletionResult

internal object InProjectHandler : suspend (EditorEntity, CompletionSelection) -> XmlCompletionResult? by ::inProjectHandler
