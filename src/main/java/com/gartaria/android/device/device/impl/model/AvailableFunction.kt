/*
 * Holds two mutable on/off flags, both false by default, which toString prints and
 * equals(AvailableFunction) compares field by field.
 */
package com.gartaria.android.device.device.impl.model

open class AvailableFunction(
    var debug: Boolean = false,
    var dataLog: Boolean = false
) {
    override fun toString(): String {
        return "AvailableFunction[" +
            "debug: $debug" +
            "dataLog: $dataLog" +
            "]"
    }

    fun equals(rhs: AvailableFunction): Boolean {
        return this.debug == rhs.debug &&
            this.dataLog == rhs.dataLog
    }

    companion object {}
}
