// Stand-in for the host's usage statistics schema (com.jetbrains.fus.reporting.schema).
package com.jetbrains.fus.reporting.schema

/** A named value of an event; the host's rules that check values are not applied here. */
class EventField<T>(val name: String, val description: String? = null)

object EventFields {
  fun Int(name: String, description: String? = null) = EventField<kotlin.Int>(name, description)

  fun Long(name: String, description: String? = null) = EventField<kotlin.Long>(name, description)

  fun String(name: String, allowedValues: List<String>, description: String? = null) = EventField<String>(name, description)

  fun StringList(name: String, allowedValues: List<String>, description: String? = null) = EventField<List<String>>(name, description)

  fun StringValidatedByRegexp(name: String, regexpRef: String, description: String? = null) = EventField<String>(name, description)

  fun StringValidatedByInlineRegexp(name: String, regexp: String, description: String? = null) = EventField<String>(name, description)

  fun StringListValidatedByInlineRegexp(name: String, regexp: String, description: String? = null) =
    EventField<List<String>>(name, description)
}
