// Stand-in for the host's usage statistics schema (com.jetbrains.fus.reporting.schema).
package com.jetbrains.fus.reporting.schema

/** A group of usage events, registered with the host and logged with `fleet.common.log`. */
class EventLogGroup(val id: String, val recorderVersion: Int, val type: Type, val description: String? = null) {
  enum class Type { COUNTER, STATE }

  fun <T> registerEvent(eventId: String, field: EventField<T>, description: String? = null): EventId1<T> =
    EventId1(this, eventId, field)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, description: String? = null): EventId2<T1, T2> =
    EventId2(this, eventId, field1, field2)
}

open class EventId(val group: EventLogGroup, val id: String)

class EventId1<T>(group: EventLogGroup, id: String, val field: EventField<T>) : EventId(group, id)

class EventId2<T1, T2>(group: EventLogGroup, id: String, val field1: EventField<T1>, val field2: EventField<T2>) : EventId(group, id)
