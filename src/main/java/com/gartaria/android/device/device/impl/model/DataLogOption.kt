/*
 * Holds five data-log option flags. Each is false by default and can be changed after
 * construction, since every field is a var.
 */
package com.gartaria.android.device.device.impl.model

open class DataLogOption(
    var security: Boolean = false,
    var qos: Boolean = false,
    var logOnChange: Boolean = false,
    var rollingMode: Boolean = false,
    var autorun: Boolean = false
) {
    override fun toString(): String {
        return "DataLogOption[" +
            "security: $security" +
            "qos: $qos" +
            "logOnChange: $logOnChange" +
            "rollingMode: $rollingMode" +
            "autorun: $autorun" +
            "]"
    }

    /**
     * Returns true only when all five flags match, and && stops at the first mismatch. As an
     * overload, it leaves ==, hashCode and set lookup unchanged.
     */
    fun equals(rhs: DataLogOption): Boolean {
        return this.security == rhs.security &&
            this.qos == rhs.qos &&
            this.logOnChange == rhs.logOnChange &&
            this.rollingMode == rhs.rollingMode &&
            this.autorun == rhs.autorun
    }

    companion object {}
}
