/*
 * Holds a username and an unsigned client nonce, with text output and an equals overload that
 * compares both fields by value. An instance built with no arguments must have username assigned
 * before either of them runs.
 */
package com.gartaria.android.device.device.impl.model

class ScramLoginParams {
  lateinit var username: String
  var clientNonce : UInt  = 0u

    constructor(username: String, clientNonce: UInt = 0u) {
        this.username = username
        this.clientNonce = clientNonce
    }

    // Leaves username unset until it is assigned
    constructor()

    override fun toString(): String {
        var out = ""
        out += "ScramLoginParams["
        out += "username: "
        // Throws if username was never assigned, because reading an unset lateinit property
        // throws.
        out += username
        out += "clientNonce: "
        out += clientNonce.toString()
        out += "]"
        return out
    }

    fun equals(rhs : ScramLoginParams ): Boolean {
        return (
                (username == rhs.username) &&
                (clientNonce == rhs.clientNonce)
                )
    }

    companion object {

    }

}
