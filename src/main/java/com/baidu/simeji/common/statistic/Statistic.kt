/*
 * Builds analytics events as a JSON parameter map and reports them by numeric id. A caller starts
 * with Reporter.newEvent, chains put calls that fill the builder's JSONObject, then calls send.
 * send runs the builder's optional filter list and, unless a filter matches, serializes the
 * parameters and passes them to report. report logs the event when Logger is enabled and forwards
 * it to StatisticManager2.sendEvent.
 */
package com.baidu.simeji.common.statistic

import org.json.JSONObject
import util.Logger

class Statistic {

    interface Filter {
        fun matches(): Boolean
    }

    companion object Reporter {
        fun newEvent(eventId: Int): EventBuilder {
            return EventBuilder(eventId)
        }

        fun report(eventId: Int, params: String?) {
            if (Logger.enabled) {
                Logger.debugTag("UtsUtil", "event:" + eventId + "   desc:" + params + " ")
            }
            StatisticManager2.sendEvent(eventId, params)
        }
    }

    class EventBuilder(private val eventId: Int) {

        private val params: JSONObject = JSONObject()

        private var filters: ArrayList<Filter>? = null

        /**
         * With org.json, putting a null value removes the key instead of storing null, so a field
         * such as a missing exception message is simply absent from the report.
         */
        fun put(key: String, value: Any?): EventBuilder {
            params.put(key, value)
            return this
        }

        fun send() {
            if (shouldSkip()) {
                return
            }

            // An empty JSON object ("{}") is reported as no description
            val params = if (params.toString().length > 2) params.toString() else null
            Reporter.report(eventId, params)
        }

        /**
         * Returns true at the first filter whose matches() is true; a null filter list skips
         * nothing, so the event is sent.
         */
        private fun shouldSkip(): Boolean {
            filters?.let {
                for (filter in it) {
                    if (filter.matches()) {
                        return true
                    }
                }
            }
            return false
        }
    }

}
