package com.gartaria.stubs

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Parcelable
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/**
 * STAND-IN for the NFC link to a GartaRia Tap device (tests and runs only): a Robolectric shadow of
 * [IsoDep] whose [transceive] hands each APDU to the [TapDeviceStandIn] in [device] and returns its
 * answer, where Robolectric's own ShadowIsoDep only replays canned answers. List it in
 * `@Config(shadows = [IsoDepStandIn::class])`; a shadow listed there takes precedence over the
 * default one. connect, close, isConnected and setTimeout are ShadowIsoDep's.
 */
@Implements(IsoDep::class)
class IsoDepStandIn : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray {
        check(isConnected) { "Call connect() first!" } // as BasicTagTechnology says
        return checkNotNull(device) { "set IsoDepStandIn.device first" }.handle(data)
    }

    companion object {
        /** The device every IsoDep talks to; set it in the test (it outlives the test otherwise). */
        @JvmStatic @Volatile var device: TapDeviceStandIn? = null
    }
}

/**
 * STAND-IN for what Android delivers on an NFC tap of a GartaRia device: a [Tag] with IsoDep among
 * its techs, in an ACTION_NDEF_DISCOVERED intent with the NDEF message in NFCIntentParser's layout
 * (Text records, one `key=value` each).
 */
object NfcTapStandIn {
    /** A tag (Tag.createMockTag, as Android's tests build one) offering IsoDep and NfcA. */
    fun tag(): Tag = Tag.createMockTag(byteArrayOf(0x04, 0x47, 0x52, 0x54),
        intArrayOf(TagTechnology.ISO_DEP, TagTechnology.NFC_A), arrayOf(Bundle(), Bundle()), 0L)

    /** A tap naming Wi-Fi with [ssid] as the preferred protocol. */
    fun wifi(ssid: String) = intent(tag(), "proto=WIFI", "ssid=$ssid")

    /** A tap naming BLE with the Bluetooth [mac] address. */
    fun bluetooth(mac: String) = intent(tag(), "proto=BLE", "mac=$mac")

    /** The intent with [tag] (none when null) and one Text record per `key=value` text. */
    fun intent(tag: Tag?, vararg texts: String): Intent = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
        if (tag != null) {
            putExtra(NfcAdapter.EXTRA_TAG, tag)
        }
        if (texts.isNotEmpty()) {
            val message = NdefMessage(texts.map { NdefRecord.createTextRecord("en", it) }.toTypedArray())
            putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf<Parcelable>(message))
        }
    }
}
