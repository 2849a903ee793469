/*
 * Carries a classic Bluetooth device's MAC address as a Parcelable and builds a BTProtocol for it
 * on demand. Each create() call looks up the default adapter, resolves the address to a
 * BluetoothDevice and wraps it. The RFCOMM socket opens only later, when BTProtocol connects.
 * writeToParcel and the Parcel constructor carry the one address string in the same order.
 */
package com.gartaria.android.communication.protocol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;

/**
 * Factory of a {@link BTProtocol} (classic Bluetooth, RFCOMM) to the device with the given MAC
 * address.
 */
public class BTProtocolFactory implements ProtocolFactory<BTProtocol> {
    @NonNull
    private final String addressMac;

    public BTProtocolFactory(@NonNull String addressMac) {
        this.addressMac = addressMac;
    }

    /**
     * Called by CREATOR to restore the address that writeToParcel wrote.
     */
    protected BTProtocolFactory(Parcel in) {
        addressMac = in.readString();
    }

    /** Throws if the platform has no Bluetooth adapter. */
    @Override
    public BTProtocol create(Context context) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address. A well-formed
        // address yields a device object without contacting the device, so reachability is first
        // tested when the socket connects.
        return new BTProtocol(adapter.getRemoteDevice(addressMac));
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLUETOOTH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(addressMac);
    }

    public static final Parcelable.Creator<BTProtocolFactory> CREATOR = new Parcelable.Creator<BTProtocolFactory>() {
        public BTProtocolFactory createFromParcel(Parcel in) {
            return new BTProtocolFactory(in);
        }

        public BTProtocolFactory[] newArray(int size) {
            return new BTProtocolFactory[size];
        }
    };
}
