/*
 * Builds and sends statistics events. newEvent creates an Event, put adds keys to its JSON object
 * and returns the same Event so calls can be chained, and send checks the filters before report.
 * report logs the event when Logger is enabled, then passes the id and JSON text to
 * StatisticManager2.
 */
package com.baidu.simeji.common.statistic

import org.json.JSONObject
import util.Logger

class UtsEvent {
    class Event(private val eventId: Int) {

        private val params = JSONObject()

        private var filters: ArrayList<EventFilter>? = null

        /**
         * Putting a key that is already there overwrites its earlier value.
         */
        fun put(key: String, value: Any?): Event {
            params.put(key, value)
            return this
        }

        fun send() {
            // A single blocking filter is enough to drop the event without reporting it.
            if (anyFilterBlocks()) return

            // An empty JSON object ("{}") is reported without a description
            val desc = if (params.toString().length > 2) params.toString() else null

            report(eventId, desc)
        }

        /**
         * When the filter list is null, nothing blocks.
         */
        private fun anyFilterBlocks(): Boolean {
            filters?.forEach { filter ->
                if (filter.isBlocked()) {
                    return true
                }
            }

            return false
        }
    }

    interface EventFilter {
        fun isBlocked(): Boolean
    }

    companion object {
        fun newEvent(eventId: Int): Event {
            return Event(eventId)
        }

        fun report(eventId: Int, desc: String?) {
            if (Logger.enabled) {
                Logger.debugTag("UtsUtil", "event:$eventId" + "   desc:" + desc + " ")
            }
            StatisticManager2.sendEvent(eventId, desc)
        }
    }
}
