/*
 * Models five interface lock flags as mutable booleans, false by default. toString renders them
 * and equals(InterfaceLock) matches them field by field.
 */
package com.gartaria.android.device.device.impl.model

open class InterfaceLock(
    var scramActivated: Boolean = false,
    var hashPassword: Boolean = false,
    var factoryReset: Boolean = false,
    var resourceLogUid: Boolean = false,
    var resourceFactory: Boolean = false
) {
    override fun toString(): String {
        return "InterfaceLock[" +
            "scramActivated: $scramActivated" +
            "hashPassword: $hashPassword" +
            "factoryReset: $factoryReset" +
            "resourceLogUid: $resourceLogUid" +
            "resourceFactory: $resourceFactory" +
            "]"
    }

    fun equals(rhs: InterfaceLock): Boolean {
        // Compares the flags in declaration order and returns false at the first difference. A
        // default instance equals any instance whose five flags are all false.
        return this.scramActivated == rhs.scramActivated &&
            this.hashPassword == rhs.hashPassword &&
            this.factoryReset == rhs.factoryReset &&
            this.resourceLogUid == rhs.resourceLogUid &&
            this.resourceFactory == rhs.resourceFactory
    }

    companion object {}
}
