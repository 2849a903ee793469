/*
 * Pairs an unsigned return code with a raw payload, which toString prints as hex.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr

class TapResponse {

    var codeRet = 0u

    lateinit var data: ByteArray

    private constructor(codeRet: UInt = 0u, data: ByteArray) {
        this.codeRet = codeRet
        this.data = data
    }

    constructor()


    override fun toString(): String {
        return "TapResponse[codeRet: " + codeRet.toString() +
                "data: " + data.hexstr + "]"
    }

    /**
     * This overloads rather than overrides Any.equals, so it runs only when the argument is
     * statically a TapResponse.
     */
    fun equals(rhs: TapResponse): Boolean {
        return codeRet == rhs.codeRet && data.contentEquals(rhs.data)
    }

    companion object

}
