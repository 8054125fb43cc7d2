/*
 * Supplies the solution view's tree state, and each call builds a new TreeState.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import noria.model.components.TreeState

private object TreeStateProvider : () -> TreeState {
  override fun invoke(): TreeState {
    return TreeState()
  }
}

internal fun solutionViewTreeState(): TreeState = TreeStateProvider()
