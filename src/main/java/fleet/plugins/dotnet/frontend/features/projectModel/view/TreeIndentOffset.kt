/*
 * Computes a tree row's horizontal indent from its depth, pulling rows one level left when the
 * tree has a single root.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import noria.ClosureContext
import noria.ui.components.tree.defaultTreeXOffsetStep

internal class TreeIndentOffset(
    private val isSingleRoot: Boolean,
) : (ClosureContext, Int) -> Dp {
    override fun invoke(closureContext: ClosureContext, depth: Int): Dp {
        // With a single root, depth 0 gets 4.dp and depth 3 gets two steps, while otherwise depth
        // 3 gets three steps.
        return if (isSingleRoot) {
            if (depth == 0)
                4.dp
            else
                (depth - 1).coerceAtLeast(0) * defaultTreeXOffsetStep
        }
        else {
            depth * defaultTreeXOffsetStep
        }
    }
}
