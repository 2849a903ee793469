/*
 * Models a batch of TapRequest items, each carrying an unsigned length and an unsigned expected
 * result code, with text output and field-by-field comparison. MultiRequest owns a mutable list of
 * RequestItem. Its equals walks both lists in pairs and passes each pair to RequestItem.equals,
 * which checks the length, then the request, then the code. ExpectedResultCode converts between
 * named codes and raw numbers through asRawValue and from. An item built with no arguments must
 * have request assigned before toString or equals reads it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.model.TapRequest

class MultiRequest(
  var requests : ArrayList<RequestItem> = ArrayList()
) {

    @ExperimentalUnsignedTypes
    enum class ExpectedResultCode (var rawValue : UInt) : RawValuable {
        SUCCESS (0x7fu),
        ANYTHING (0xffu);

        /**
         * Converts the unsigned value to Int for the RawValuable contract, so SUCCESS gives 127
         * and ANYTHING gives 255.
         */
        override fun asRawValue(): Int {
            return rawValue.toInt()
        }

        companion object {
            fun from(rawValue : Long): ExpectedResultCode {
                // Only the low 32 bits of the Long reach the unsigned lookup, so 0xFF maps to
                // ANYTHING and 0x1_0000_007F maps to SUCCESS.
                return from(rawValue.toInt().toUInt())
            }

            @ExperimentalUnsignedTypes
            fun from(rawValue : UInt): ExpectedResultCode {
                // The helper returns the constant of this enum that has this raw value.
                return EnumHelper.fromRawValue(
                    rawValue,
                    ExpectedResultCode::class
                )
            }
        }
    }

    class RequestItem {
        var requestLen : UInt = 0u
        lateinit var request : TapRequest
        var expectedCodeRet : UInt = 0u

        constructor(
            requestLen : UInt = 0u,
            request : TapRequest,
            expectedCodeRet : UInt = 0u
        ) {
            this.requestLen = requestLen
            this.request = request
            this.expectedCodeRet = expectedCodeRet
        }

        // Leaves request unset until it is assigned
        constructor()

        override fun toString(): String {
            var out = ""
            out += "RequestItem["
            out += "requestLen: "
            out += requestLen.toString()
            out += "request: "
            // Throws if request was never assigned, because reading an unset lateinit property
            // throws.
            out += request.toString()
            out += "expectedCodeRet: "
            out += expectedCodeRet.toString()
            out += "]"
            return out
        }

        /**
         * This overloads equals and does not override equals(Any?), so == and collections do not
         * use it.
         */
        fun equals(rhs : RequestItem ): Boolean {
            return (
                    (requestLen == rhs.requestLen) &&
                    (request.equals(rhs.request)) &&
                    (expectedCodeRet == rhs.expectedCodeRet)
                    )
        }

        companion object {

        }
    }

    override fun toString(): String {
        var out = ""
        out += "MultiRequest["
        out += "requests: "
        out += requests.toString()
        out += "]"
        return out
    }

    /**
     * Compares the lists item by item through RequestItem.equals(RequestItem).
     */
    fun equals(rhs : MultiRequest ): Boolean {
        return (
                (requests.size == rhs.requests.size && requests.indices.all { requests[it].equals(rhs.requests[it]) })
                )
    }

    companion object {

    }

}
