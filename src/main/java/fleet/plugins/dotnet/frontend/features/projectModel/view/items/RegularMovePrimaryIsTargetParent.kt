package fleet.plugins.dotnet.frontend.features.projectModel.view.items

import com.jetbrains.rhizomedb.lookupOne

/**
 * returns `true` if the parent of the node found for [primaryItem] has the key of [targetItem]
 */
internal fun regularMovePrimaryIsTargetParent(
  primaryItem: SolutionViewTreeItemWithDnD,
  targetItem: SolutionViewTreeItemWithDnD,
): Boolean = lookupOne(regularMoveNodeIdProperty, primaryItem.key)?.parent?.id == targetItem.key
