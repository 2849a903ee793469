package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.NfcPairingMode

/** NfcPairingMode body: its raw value in one byte. */
class NfcPairingModeConverter : EnumConverter<NfcPairingMode>(NfcPairingMode::class) {
    /**
     * Converter created on the first instance() call, then shared.
     */
    companion object : SharedInstance<NfcPairingModeConverter>(::NfcPairingModeConverter)
}
