/*
 * Holds the WifiConfiguration and device IP needed to build a WIFIProtocol, and carries both
 * across Android parcels. The constructors fill the pair in one of three ways: from explicit
 * values, from a Parcel, or from a ScanResult turned into a configuration by
 * WIFIProtocol.createConfiguration with the default P2P_GARTARIA_IP address. create hands the
 * stored IP to WIFIProtocol.fromIP and then attaches the stored configuration to the protocol it
 * gets back.
 */
package com.gartaria.android.communication.protocol.socket.WIFI;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

public class WIFIProtocolFactory implements Parcelable, ProtocolFactory<WIFIProtocol> {
    @NonNull
    private WifiConfiguration wifiConfiguration;
    @NonNull
    private  String deviceIp; // maybe put to WIFIProtocolParameter ?

    public WIFIProtocolFactory(WifiConfiguration wifiConfiguration, String deviceIp) {
        this.wifiConfiguration = wifiConfiguration;
        // A null IP falls back to WIFIProtocol.P2P_GARTARIA_IP, so this constructor always leaves
        // deviceIp non-null.
        if(deviceIp != null) {
            this.deviceIp = deviceIp;
        } else {
            this.deviceIp = WIFIProtocol.P2P_GARTARIA_IP;
        }
    }

    public WIFIProtocolFactory(Parcel in) {
        // Fields are read in the order writeToParcel writes them, configuration then IP; changing
        // the order on only one side would misread the parcel.
        this.wifiConfiguration = in.readParcelable(WifiConfiguration.class.getClassLoader());
        this.deviceIp = in.readString();
    }

    public WIFIProtocolFactory(ScanResult scanResult) {
        this.wifiConfiguration = WIFIProtocol.createConfiguration(scanResult,null);
        this.deviceIp = WIFIProtocol.P2P_GARTARIA_IP;
    }

    @NonNull
    public WifiConfiguration getWifiConfiguration() {
        return wifiConfiguration;
    }

    @NonNull
    public String getDeviceIp() {
        return deviceIp;
    }

    @Override
    public WIFIProtocol create (Context context) {
        // The protocol is looked up or built from the IP first and only then given this factory's
        // configuration, so later setDeviceIp calls affect the next create.
        WIFIProtocol protocol = WIFIProtocol.fromIP(context, deviceIp);
        protocol.setWifiConfiguration(wifiConfiguration);
        return protocol;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.wifiConfiguration,flags);
        parcel.writeString(this.deviceIp);
    }

    /**
     * Android uses CREATOR to rebuild a factory from a parcel, routing through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WIFIProtocolFactory> CREATOR = new Parcelable.Creator<WIFIProtocolFactory>() {
        public WIFIProtocolFactory createFromParcel(Parcel in) {
            return new WIFIProtocolFactory(in);
        }

        public WIFIProtocolFactory[] newArray(int size) {
            return new WIFIProtocolFactory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact runtime class is compared, so a subclass instance never equals a plain
        // WIFIProtocolFactory.
        if (o == null || getClass() != o.getClass()) return false;

        WIFIProtocolFactory factory = (WIFIProtocolFactory) o;

        if (wifiConfiguration != null ? !wifiConfiguration.equals(factory.wifiConfiguration) : factory.wifiConfiguration != null)
            return false;
        return deviceIp != null ? deviceIp.equals(factory.deviceIp) : factory.deviceIp == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, counting a null field as 0, so equal
        // factories give equal hashes.
        int result = wifiConfiguration != null ? wifiConfiguration.hashCode() : 0;
        result = 31 * result + (deviceIp != null ? deviceIp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WIFI " + this.deviceIp;
    }

    /**
     * Returns this so calls can be chained, typed only as ProtocolFactory<?>.
     */
    public ProtocolFactory<?> setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
        return this;
    }
}
