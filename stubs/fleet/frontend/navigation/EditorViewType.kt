// Stand-in for the host's navigation (fleet.frontend.navigation): the view type of editors.
package fleet.frontend.navigation

import fleet.navigation.common.api.ViewTypeId

val editorViewTypeId: ViewTypeId<Any?> = ViewTypeId("editor")
