/*
 * Narrows the weighted file sets of the files data key to those that lie wholly inside a shared
 * workspace root.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view.actions

import fleet.api.startsWith
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import noria.model.ActionContext
import noria.model.DerivedDataKey
import noria.model.FocusDataKey

/**
 * Keeps only those file sets whose files all lie under one of the shared workspace roots.
 */
internal object FileAddressForRevealInSolution : DerivedDataKey<List<ContextFile>>() {
  override fun getAllWeighted(
    map: Map<FocusDataKey<*>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>
  ): List<ActionContext.Data<List<ContextFile>>> {
    // A set passes if some single root contains every file in it. Files split across two roots
    // fail, an empty set passes whenever any root exists, and with no roots nothing passes.
    return FleetDataKeys.files.getAllWeighted(map).filter { (files) ->
      SharedWorkspaceRootEntity.all().any { root ->
        files.all { it.fileAddress.startsWith(root.dirAddress) }
      }
    }
  }
}
