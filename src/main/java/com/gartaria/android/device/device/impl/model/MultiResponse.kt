/*
 * Models a batch of TapResponse items, each paired with an unsigned length, with text output and
 * field-by-field comparison. MultiResponse.equals walks both lists in pairs and passes each pair
 * to ResponseItem.equals, which checks the length first and then the response through its own
 * equals. An item built with no arguments must have response assigned before toString or equals
 * reads it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.model.TapResponse

class MultiResponse(
  var responses : ArrayList<ResponseItem> = ArrayList()
) {

    class ResponseItem {
        var responseLen : UInt = 0u
        lateinit var response : TapResponse

        constructor(
            responseLen : UInt = 0u,
            response : TapResponse
        ) {
            this.responseLen = responseLen
            this.response = response
        }

        // Leaves response unset until it is assigned
        constructor()

        override fun toString(): String {
            var out = ""
            out += "ResponseItem["
            out += "responseLen: "
            out += responseLen.toString()
            out += "response: "
            // Throws if response was never assigned, because reading an unset lateinit property
            // throws.
            out += response.toString()
            out += "]"
            return out
        }

        fun equals(rhs : ResponseItem ): Boolean {
            return (
                    (responseLen == rhs.responseLen) &&
                    (response.equals(rhs.response))
                    )
        }

        companion object {

        }
    }

    override fun toString(): String {
        var out = ""
        out += "MultiResponse["
        out += "responses: "
        out += responses.toString()
        out += "]"
        return out
    }

    /**
     * Compares the lists item by item through ResponseItem.equals(ResponseItem).
     */
    fun equals(rhs : MultiResponse ): Boolean {
        return (
                (responses.size == rhs.responses.size && responses.indices.all { responses[it].equals(rhs.responses[it]) })
                )
    }

    companion object {

    }

}
