/*
 * Defines two clipboard formats that carry the same payload, a serializable list of solution view
 * item keys, and differ only in their MIME type string: one is for cut items and one is for copied
 * items.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.api.SolutionViewItemKey
import kotlinx.serialization.Serializable
import noria.windowManagement.api.Clipboard
import noria.windowManagement.extensions.SerializableClipboardFormat
import noria.windowManagement.extensions.serializableFormat

object SolutionViewClipboard {

  @Serializable
  data class SolutionItems(val solutionItems: List<SolutionViewItemKey>)

  /**
   * Data of the cut solution items.
   */
  val Clipboard.CUT_SOLUTION_ITEMS_ADDRESSES: SerializableClipboardFormat<SolutionItems>
    get() = serializableFormat(
      "application/fleet-cut-solution-items",
      SolutionItems.serializer()
    )

  /**
   * Data of the copied solution items.
   */
  val Clipboard.SOLUTION_ITEMS_ADDRESSES: SerializableClipboardFormat<SolutionItems>
    get() = serializableFormat(
      "application/fleet-solution-items",
      SolutionItems.serializer()
    )

}
