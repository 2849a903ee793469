package com.gartaria.android.communication.protocol.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;

/**
 * NFC link to a GartaRia device: APDUs exchanged with the tag's {@link IsoDep}. {@link #write}
 * transceives the APDU and {@link #read} returns the answer it got.
 */
public class NFCProtocol extends AbstractComProtocol {
    /**
     * SELECT by AID of the device's LwM2M application: CLA 00, INS A4, P1 04, P2 00, Lc 06, the AID
     * (0xF0 then "LWM2M"), Le 00. The device answers the status word 0x9000 alone.
     */
    public static final byte[] LWM2M_CARD_AID_BYTES = {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 'L', 'W', 'M', '2', 'M', 0x00};

    @NonNull
    private final IsoDep isoDep;
    private byte[] answer;

    public NFCProtocol(@NonNull Tag tag) {
        // The tag must support ISO-DEP, since IsoDep.get returns null for a tag that does not.
        isoDep = IsoDep.get(tag);
    }

    @Override
    protected void _connect() throws Exception {
        isoDep.connect();
    }

    @Override
    protected void _disconnect() throws Exception {
        isoDep.close();
    }

    @Override
    public void write(byte[] data) throws Exception {
        // transceive blocks until the tag answers or the IsoDep timeout passes; the answer, status
        // word included, is kept for read().
        answer = isoDep.transceive(data);
    }

    @Override
    public byte[] read() throws Exception {
        // Returns the last answer again on each call, and null before any write.
        return answer;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }
}
