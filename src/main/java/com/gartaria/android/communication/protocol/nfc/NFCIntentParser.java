package com.gartaria.android.communication.protocol.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.device.api.protocol.HostProtocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads what a GartaRia device's NFC tap puts in the intent: the {@link Tag}
 * ({@link NfcAdapter#EXTRA_TAG}) and the NDEF message ({@link NfcAdapter#EXTRA_NDEF_MESSAGES}).
 * <p>
 * Record layout: NFC Forum Text records (TNF_WELL_KNOWN, type "T"), each text being one
 * {@code key=value} pair:
 * <ul>
 *   <li>{@code proto=BLE}, {@code proto=BLUETOOTH} or {@code proto=WIFI}: the preferred protocol,
 *   a {@link HostProtocol} name;</li>
 *   <li>{@code mac=AA:BB:CC:DD:EE:FF}: the device's Bluetooth MAC address;</li>
 *   <li>{@code ssid=NAME}: the device's Wi-Fi SSID.</li>
 * </ul>
 * Other records are ignored; a key that no record holds reads as null.
 */
public class NFCIntentParser {
    private static final String KEY_PROTOCOL = "proto";
    private static final String KEY_MAC = "mac";
    private static final String KEY_SSID = "ssid";

    @NonNull
    private final Intent intent;
    @NonNull
    private final Map<String, String> values = new HashMap<>();

    public NFCIntentParser(@NonNull Intent intent) {
        this.intent = intent;
        // With no NDEF messages in the intent, every key reads as null.
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                // Only NFC Forum Text records are read; URI, MIME and other records are skipped.
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    String text = readText(record.getPayload());
                    int separator = text.indexOf('=');
                    // separator > 0 skips texts with no '=' or with an empty key; the value may be
                    // empty ("ssid=" gives ""). A later record with the same key replaces an
                    // earlier one.
                    if (separator > 0) {
                        values.put(text.substring(0, separator), text.substring(separator + 1));
                    }
                }
            }
        }
    }

    /** Text record payload: status byte (bit 7 set for UTF-16, bits 0-5 the language code length), language code, text. */
    private static String readText(byte[] payload) {
        // Bit 6 is ignored. Example: status byte 0x02 is UTF-8 with the 2-byte language "en", so
        // the text starts at offset 3.
        int start = 1 + (payload[0] & 0x3F);
        return new String(payload, start, payload.length - start,
                (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
    }

    @Nullable
    public Tag getTag() {
        // Read from the intent on each call; null when the intent carries no tag.
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /** The preferred protocol the tag names, null when it names none. */
    @Nullable
    public HostProtocol getAvailableProtocol() {
        String name = values.get(KEY_PROTOCOL);
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
        // HostProtocol constant.
        return name == null ? null : HostProtocol.valueOf(name);
    }

    @Nullable
    public String getMacAddress() {
        return values.get(KEY_MAC);
    }

    @Nullable
    public String getSSID() {
        return values.get(KEY_SSID);
    }
}
