/*
 * Carries a BLE device's MAC address as a Parcelable, so it can pass between Android components,
 * and builds the BLEProtocol from it on demand. writeToParcel and the Parcel constructor must
 * handle fields in the same order; here that is just the one address string.
 */
package com.gartaria.android.communication.protocol.ble;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

/**
 * Factory of a {@link BLEProtocol} to the device with the given Bluetooth MAC address.
 */
public class BLEProtocolFactory implements ProtocolFactory<BLEProtocol> {
    @NonNull
    public final String addressMac;

    public BLEProtocolFactory(@NonNull String addressMac) {
        this.addressMac = addressMac;
    }

    /**
     * Called by CREATOR; it reads back the single string that writeToParcel wrote.
     */
    protected BLEProtocolFactory(Parcel in) {
        addressMac = in.readString();
    }

    @Override
    public BLEProtocol create(Context context) throws Exception {
        // Delegates to BLEProtocol.fromAddress with the given context and the stored address; any
        // exception it throws passes to the caller.
        return BLEProtocol.fromAddress(context, addressMac);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(addressMac);
    }

    public static final Parcelable.Creator<BLEProtocolFactory> CREATOR = new Parcelable.Creator<BLEProtocolFactory>() {
        public BLEProtocolFactory createFromParcel(Parcel in) {
            return new BLEProtocolFactory(in);
        }

        public BLEProtocolFactory[] newArray(int size) {
            return new BLEProtocolFactory[size];
        }
    };
}
