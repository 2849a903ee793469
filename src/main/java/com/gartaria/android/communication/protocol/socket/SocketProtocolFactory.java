package com.gartaria.android.communication.protocol.socket;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.core.util.NetworkUtility;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;

import java.net.InetSocketAddress;
import java.net.URI;

public class SocketProtocolFactory implements ProtocolFactory<SocketProtocol> {
  public static final Parcelable.Creator<SocketProtocolFactory> CREATOR =
      new Parcelable.Creator<SocketProtocolFactory>() {
        @Override
        public SocketProtocolFactory createFromParcel(Parcel in) {
          return new SocketProtocolFactory(in);
        }

        @Override
        public SocketProtocolFactory[] newArray(int size) {
          return new SocketProtocolFactory[size];
        }
      };
  private static final String TAG = "SocketProtocolFactory";
  public final URI uri;

  public SocketProtocolFactory(URI uri) {
    this.uri = uri;
  }

  protected SocketProtocolFactory(Parcel in) {
    // Must read exactly what writeToParcel writes: a single string holding the URI.
    uri = URI.create(in.readString());
  }

  public URI getURI() {
    return this.uri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.uri.toString());
  }

  /** Create the protocol; the default port is used when the uri has none. */
  @Override
  public SocketProtocol create(Context applicationContext) {
    Log.d(TAG, "Creating protocol with uri: " + this.uri);
    int port = uri.getPort();
    if (port <= 0) port = SocketProtocol.DEFAULT_PORT;
    return new SocketProtocol(new InetSocketAddress(uri.getHost(), port));
  }

  /** Return the com protocol type */
  @Override
  public HostProtocol getType() {
    return HostProtocol.SOCKET;
  }

  /**
   * Instances a factory from ip address. If the port is not specified, it will use the default
   * port.
   *
   * @param ip the ip address to use
   * @param port the port to connect (nullable)
   * @return the factory reference
   */
  @NonNull
  public static SocketProtocolFactory createFromIp(@NonNull String ip, @Nullable Integer port) {
    if (port == null || port == 0) port = SocketProtocol.DEFAULT_PORT;
    return new SocketProtocolFactory(URI.create("tcp://" + ip + ":" + port));
  }

  /**
   * Create a socket protocol factory for the local address
   *
   * @throws Exception when the local ip address cannot be retrieved
   */
  public static ProtocolFactory createLocalServer() throws Exception {
    // Passing null as the port makes the factory use DEFAULT_PORT.
    return SocketProtocolFactory.createFromIp(NetworkUtility.getIpAddressFromNetwork(true), null);
  }
}
