/*
 * Keeps a username and a plain password. Both are set by the two-argument constructor, or assigned
 * later after the no-argument one.
 */
package com.gartaria.android.device.device.impl.model

open class LoginCredential() {
    lateinit var username: String
    lateinit var password: String

    constructor(username: String, password: String) : this() {
        this.username = username
        this.password = password
    }

    /**
     * The password is masked. Reading username before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override fun toString(): String {
        return "LoginCredential[" +
            "username: $username" +
            "password: ***" +
            "]"
    }

    fun equals(rhs: LoginCredential): Boolean {
        // Both fields of both objects must be assigned first, or the lateinit read throws. Strings
        // compare by content.
        return this.username == rhs.username &&
            this.password == rhs.password
    }

    companion object {}
}
