// Stand-in for the host's UI events (noria.ui.events).
package noria.ui.events

import noria.model.ActionContext

/** What an event handler of a component runs with: the component's action context. */
class HandlerScope(val actionContext: ActionContext)
