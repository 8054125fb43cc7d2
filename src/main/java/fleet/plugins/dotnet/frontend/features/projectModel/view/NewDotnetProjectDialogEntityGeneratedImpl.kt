/*
 * Backs each dialog property with a database attribute: every getter passes this entity and the
 * matching attribute from entitySchema to RTget, and every setter passes the new value to RTset.
 * The object keeps no property values in its own fields, so all reads and writes go through the
 * schema attributes for this entity id.
 */
package fleet.plugins.dotnet.frontend.features.projectModel.view

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.LayoutEntity
import fleet.plugins.dotnet.frontend.features.projectModel.view.items.SolutionViewTreeItem
import fleet.util.EnumSet
import noria.model.ActionContext

/**
 * The eid and initialized flag go to BaseEntity, and entitySchema must supply one attribute for
 * every property below.
 */
class NewDotnetProjectDialogEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: NewDotnetProjectDialogEntityGeneratedSchema) : BaseEntity(eid, NewDotnetProjectDialogEntity::class, initialized),NewDotnetProjectDialogEntity{
override var focusCounter: Pair<Int, Long>?
    get(){
        return RTget(this, entitySchema.focusCounterAttr)
    }
    set(value){
        RTset(this, entitySchema.focusCounterAttr, value)
    }
override var parent: LayoutEntity?
    get(){
        return RTget(this, entitySchema.parentAttr)
    }
    set(value){
        RTset(this, entitySchema.parentAttr, value)
    }
override var useCounter: Pair<Int, Long>?
    get(){
        return RTget(this, entitySchema.useCounterAttr)
    }
    set(value){
        RTset(this, entitySchema.useCounterAttr, value)
    }
override var closeOn: EnumSet<CloseOn>
    get(){
        return RTget(this, entitySchema.closeOnAttr)
    }
    set(value){
        RTset(this, entitySchema.closeOnAttr, value)
    }
/**
 * The stored value is a suspending lambda run on an ActionContext; null means no default action is
 * set.
 */
override var defaultAction: (suspend ActionContext.() -> ConfirmDialogCommand)?
    get(){
        return RTget(this, entitySchema.defaultActionAttr)
    }
    set(value){
        RTset(this, entitySchema.defaultActionAttr, value)
    }
override var focusPolicy: DialogFocusPolicy
    get(){
        return RTget(this, entitySchema.focusPolicyAttr)
    }
    set(value){
        RTset(this, entitySchema.focusPolicyAttr, value)
    }
/**
 * This is the only property that NewDotnetProjectDialogEntity declares itself; the rest are
 * inherited through DialogEntity or RetractableEntity.
 */
override var solutionTreeItem: SolutionViewTreeItem
    get(){
        return RTget(this, entitySchema.solutionTreeItemAttr)
    }
    set(value){
        RTset(this, entitySchema.solutionTreeItemAttr, value)
    }}
