// Stand-in for the host's action context of a component (fleet.compose.theme).
package fleet.compose.theme

import noria.model.ActionContext

/** Gives the action context the component's actions run in, as it is when asked. */
fun interface ActionContextCollector {
  fun collectActionContext(): ActionContext
}
