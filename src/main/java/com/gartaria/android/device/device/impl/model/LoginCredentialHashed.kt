/*
 * Pairs a username with password bytes and compares two credentials by username text and byte
 * content.
 */
package com.gartaria.android.device.device.impl.model

open class LoginCredentialHashed() {
    lateinit var username: String
    lateinit var password: ByteArray

    constructor(username: String, password: ByteArray) : this() {
        this.username = username
        // The caller's array is stored by reference, so later changes to it show through.
        this.password = password
    }

    /**
     * The password bytes are masked, since they log in as the password does.
     */
    override fun toString(): String {
        return "LoginCredentialHashed[" +
            "username: $username" +
            "password: ***" +
            "]"
    }

    fun equals(rhs: LoginCredentialHashed): Boolean {
        // contentEquals compares element by element, whereas ByteArray == would compare
        // references.
        return this.username == rhs.username &&
            this.password.contentEquals(rhs.password)
    }

    companion object {}
}
