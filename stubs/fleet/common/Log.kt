// Stand-in for the host's usage statistics recorder (fleet.common).
package fleet.common

import com.jetbrains.fus.reporting.schema.EventField
import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.kernel.Kernel

/** An event that [log] recorded: its group, its id and each field's value by field name. */
interface LoggedEventEntity : LegacyEntity {
  var groupId: String
  var eventId: String
  var values: Map<String, Any?>
}

fun <T> log(event: EventId1<T>, value: T) = record(event, listOf(event.field), listOf(value))

fun <T1, T2> log(event: EventId2<T1, T2>, value1: T1, value2: T2) =
  record(event, listOf(event.field1, event.field2), listOf(value1, value2))

private fun record(event: EventId, fields: List<EventField<*>>, values: List<Any?>) {
  Kernel.current.changeNow {
    new(LoggedEventEntity::class) {
      groupId = event.group.id
      eventId = event.id
      this.values = fields.map { it.name }.zip(values).toMap()
    }
  }
}
