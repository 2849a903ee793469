/*
 * Holds a server nonce, a salt and an iteration count, with text output that prints the salt
 * through getHexstr and an equals overload over all three fields. An instance built with no
 * arguments must have salt assigned before toString or equals reads it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.getHexstr

class ScramLoginResponseBody {
  var serverNonce: UInt  = 0u
  lateinit var salt : ByteArray
  var iterationNumber : UInt = 0u

    constructor(serverNonce: UInt = 0u, salt: ByteArray, iterationNumber: UInt = 0u) {
        this.serverNonce = serverNonce
        this.salt = salt
        this.iterationNumber = iterationNumber
    }

    // Leaves salt unset until it is assigned
    constructor()

    override fun toString(): String {
        var out = ""
        out += "ScramLoginResponseBody["
        out += "serverNonce: "
        out += serverNonce.toString()
        out += "salt: "
        out += getHexstr(salt)
        out += "iterationNumber: "
        out += iterationNumber.toString()
        out += "]"
        return out
    }

    fun equals(rhs : ScramLoginResponseBody ): Boolean {
        return (
                (serverNonce == rhs.serverNonce) &&
                    (salt.contentEquals(rhs.salt))&&
                (iterationNumber == rhs.iterationNumber)
                )
    }

    companion object {

    }

}
