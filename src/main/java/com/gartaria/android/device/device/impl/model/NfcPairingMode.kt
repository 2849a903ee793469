/*
 * Lists the two NFC pairing settings, coded 0 and 1 in the single byte that
 * NfcPairingModeConverter reads and writes.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Whether an NFC tap pairs the interface (/1024//13). */
@ExperimentalUnsignedTypes
enum class NfcPairingMode(var rawValue: UInt) : RawValuable {
    DISABLED(0x0u),
    ENABLED(0x1u);

    override fun asRawValue(): UInt = rawValue
}
