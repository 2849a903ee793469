/*
 * Builds NFCProtocol links around one tag and lets the factory itself travel between Android
 * components as a Parcelable, with writeToParcel and the Parcel constructor as a matched pair.
 */
package com.gartaria.android.communication.protocol.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

/**
 * Factory of the {@link NFCProtocol} of a tapped tag; the tag is carried through a Parcel.
 */
public class NFCProtocolFactory implements ProtocolFactory<NFCProtocol> {
    @NonNull
    private final Tag tag;

    public NFCProtocolFactory(@NonNull Tag tag) {
        this.tag = tag;
    }

    protected NFCProtocolFactory(Parcel in) {
        // Reads back the single tag that writeToParcel stored; the Tag class loader is needed to
        // rebuild it.
        tag = in.readParcelable(Tag.class.getClassLoader());
    }

    @Override
    public NFCProtocol create(Context context) {
        // Each call wraps the same tag in a new protocol; the context plays no part.
        return new NFCProtocol(tag);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(tag, flags);
    }

    /**
     * Android looks up this static field by name to rebuild the factory from a Parcel.
     */
    public static final Parcelable.Creator<NFCProtocolFactory> CREATOR = new Parcelable.Creator<NFCProtocolFactory>() {
        public NFCProtocolFactory createFromParcel(Parcel in) {
            return new NFCProtocolFactory(in);
        }

        public NFCProtocolFactory[] newArray(int size) {
            return new NFCProtocolFactory[size];
        }
    };
}
