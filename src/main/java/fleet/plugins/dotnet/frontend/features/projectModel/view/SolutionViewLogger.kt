package fleet.plugins.dotnet.frontend.features.projectModel.view

import fleet.kernel.Kernel

/**
 * The solution view's log: an error goes to the host's errors.
 */
internal object SolutionViewLogger {
  val logger: SolutionViewLogger get() = this

  fun error(t: Throwable) {
    Kernel.current.errors += t
  }
}
