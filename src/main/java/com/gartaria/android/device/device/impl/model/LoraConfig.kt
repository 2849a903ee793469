/*
 * Holds the LoRa class flags A, B and C plus the data-logging and single-packet switches, all
 * false by default. The class flags are independent booleans, so any mix of them can be set at
 * once.
 */
package com.gartaria.android.device.device.impl.model

open class LoraConfig(
    var classA: Boolean = false,
    var classB: Boolean = false,
    var classC: Boolean = false,
    var dataLoggingEnabled: Boolean = false,
    var singlePacketEnabled: Boolean = false
) {
    override fun toString(): String {
        return "LoraConfig[" +
            "classA: $classA" +
            "classB: $classB" +
            "classC: $classC" +
            "dataLoggingEnabled: $dataLoggingEnabled" +
            "singlePacketEnabled: $singlePacketEnabled" +
            "]"
    }

    fun equals(rhs: LoraConfig): Boolean {
        // This field-by-field overload is used when the argument is typed LoraConfig, and it
        // returns false at the first differing flag.
        return this.classA == rhs.classA &&
            this.classB == rhs.classB &&
            this.classC == rhs.classC &&
            this.dataLoggingEnabled == rhs.dataLoggingEnabled &&
            this.singlePacketEnabled == rhs.singlePacketEnabled
    }

    companion object {}
}
