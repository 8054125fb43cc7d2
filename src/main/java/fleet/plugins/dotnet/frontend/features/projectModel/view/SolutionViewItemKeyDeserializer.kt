/*
 * Decodes a JSON element into a SolutionViewItemKey with the default Json instance and the key
 * type's serializer; an element that does not match makes decoding throw.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal object SolutionViewItemKeyDeserializer : (JsonElement) -> SolutionViewItemKey {
  override fun invoke(element: JsonElement): SolutionViewItemKey =
    Json.decodeFromJsonElement(SolutionViewItemKey.serializer(), element)
}
