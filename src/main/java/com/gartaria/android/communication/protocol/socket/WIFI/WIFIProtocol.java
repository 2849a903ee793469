package com.gartaria.android.communication.protocol.socket.WIFI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.APNotInRangeException;
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.CannotConfigureAccessPointException;
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.EndOfStreamException;
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.NotConnectedToAccessPointException;
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.WIFIProtocolException;
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.WifiDeviceNotFound;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.NetworkUtility;
import com.gartaria.android.device.api.client.exceptions.DeviceNotConnectedException;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.device.api.protocol.exception.ConnectionException;
import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * TCP socket communication Protocol between a smartphone and the GartaRia device.
 */
public class WIFIProtocol extends AbstractComProtocol {

    private static final String TAG = "WifiProtocol";

    // Default buffer length.
    private static final int BUFFER_LENGTH = 1240;

    // Waiting time in ms for Connections
    private static final int DEFAULT_CONNECTION_RETRY = 0;
    private static final int DEFAULT_SEND_TIMEOUT = 3000;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    private static final int DELAY = 100;
    private static final int DEFAULT_SEND_RETRY = 0;

    // Default server port
    private static final int DEFAULT_SERVER_PORT = 2000;

    /**
     * Default Ip address to communicate with an GartaRia device if the board is in hotspot
     */
    public static final String P2P_GARTARIA_IP = "192.168.1.50";

    // Current IP state
    private String mGartaRiaIP;
    // Current network configuration
    @Nullable
    private WifiConfiguration mWifiConfiguration = null;
    @NonNull
    private String mPassword = "";

    // Android components
    private final ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;

    // CLIENT TCP
    private Socket mSocket = null;

    // Current task management
    private TCPSendCommandTask mSendCommandTask;

    /**
     * Buffer
     */
    private byte[] readBuffer = new byte[BUFFER_LENGTH];

    /**
     * @param manager Manager of the wifi network.
     * @param connectivityManager Android connectivity Manager.
     */
    public WIFIProtocol(WifiManager manager, ConnectivityManager connectivityManager) {
        mWifiManager = manager;
        mConnectivityManager = connectivityManager;
        // reinitialize GartaRiaIP
        mGartaRiaIP = P2P_GARTARIA_IP;
        // The protocol timeouts start at 3000 ms per command and 15000 ms for connection.
        this.protocolConfiguration.sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
        this.protocolConfiguration.connectionTimeoutMillis = DEFAULT_CONNECTION_TIMEOUT;
    }

    /**
     * Prepare a Wifi SSID name for consumption (removes extra quotes)
     * @param ssid The wifi name
     * @return The wifi name without extra quotes that Android adds for some reason.
     */
    public static String sanitizeWifiSSID(@NonNull String ssid) {
        // Only strips one pair of surrounding quotes, e.g. "\"MyNet\"" gives "MyNet"; an unquoted
        // name is returned as is.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Create a Wifi Configuration using a Gartaria device Scan result.
     * @param scanResult Gartaria device Scan result
     * @param password Useful if the {@link ScanResult#capabilities} is not containing any security version
     * @return The wifi information.
     */
    public static WifiConfiguration createConfiguration(ScanResult scanResult, String password) {
        String capabilities = scanResult.capabilities;
        String securityType = SecurityType.OPEN;
        // WPA is checked first, so capabilities listing both WPA and WEP are treated as WPA, and
        // WPA2 matches too.
        if (capabilities.contains("WPA")) {
            securityType = SecurityType.WPA;
        } else if (capabilities.contains("WEP")) {
            securityType = SecurityType.WEP;
        }
        return createConfiguration(scanResult.SSID, securityType, password);
    }

    /**
     * @param password to have access to the wifi
     * @return Wifi Communication Protocol.
     */
    public WIFIProtocol setConfigurationPassword(String password) {
        this.mPassword = password;
        return this;
    }

    /**
     * Set the access point that we want to be connected to.
     * @param device Wifi scan result of the access point we want to communicate with.
     * @return Wifi Communication Protocol
     */
    public WIFIProtocol setScanResult(ScanResult device) {
        // This method should only create a good WifiConfiguration
        mWifiConfiguration = createConfiguration(device, mPassword);
        return this;
    }

    /**
     * Set the ip that we want to be connected. if we only want to change Gartaria IP
     * @param ip Ip we try to communicate with.
     * @return Wifi Communication Protocol
     */
    public WIFIProtocol setGartaRiaIp(String ip) {
        mGartaRiaIP = ip;
        return this;
    }

    /**
     * Communication configuration
     * @param configuration Generate the configuration used by the server to initiate it.
     * @return Wifi Communication Protocol
     */
    public WIFIProtocol setWifiConfiguration(WifiConfiguration configuration) {
        Log.d(TAG, "setWifiConfiguration...");
        // A previous configuration is disconnected before being replaced; passing null just clears
        // it.
        if(mWifiConfiguration!=null){
            disconnectIgnoreError();
            mWifiConfiguration = null;
        }
        if(configuration!=null) {
            mWifiConfiguration = configuration;
            Log.d(TAG, "SetConf OK: " + configuration.SSID + "/" + configuration.BSSID);
        }
        return this;
    }

    /**
     * Communication configuration directly with data.
     * @param ssid For example the device scan name.
     * @param securityType Different security protocol.
     * @param preSharedKey Password to have access to the wifi network.
     * @return Wifi Communication Protocol
     */
    public WIFIProtocol setWifiConfiguration(String ssid,
                                             @NonNull String securityType,
                                             @Nullable String preSharedKey) {
        this.setWifiConfiguration(createConfiguration(ssid,securityType,preSharedKey));
        return this;
    }

    @Override
    public void _connect() throws GartaRiaComException, ExecutionException, InterruptedException {
        Log.d(TAG, "Network connection...");
        if (mWifiManager == null) {
            throw new AdapterNotAvailableException("Wifi is not available on this device");
        }
        // With a configuration the phone first joins that access point; without one it only needs
        // to be on some network already.
        if (mWifiConfiguration != null) {
            connectToCurrentConfiguration();
            // Wait for connection settings is correct
            waitForAPConnection();
        } else if (!isConnectedToAnyAccessPoint()) {
            throw new NotConnectedToAccessPointException(
                "You must be connected to a wifi network");
        }

        // Socket work runs on the thread pool and get() waits for it, so _connect returns only
        // after the TCP connect succeeded or failed.
        TCPConnectionTask connectionTask = new TCPConnectionTask();
        connectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        GartaRiaComException error = connectionTask.getError();
        if (error != null) {
            throw error;
        }
    }

    private void waitForAPConnection() throws TimeOutException, InterruptedException {
        Log.d(TAG, "waitForAPConnection()");
        int usedCommunicatingTimeout = 0;
        // Polls every 100 ms; once more than 15000 ms have passed, after 151 polls, it gives up
        // with a timeout.
        while (!isConnectedToCurrentConfigAccessPoint()) {
            Thread.sleep(DELAY);
            usedCommunicatingTimeout += DELAY;
            if (usedCommunicatingTimeout > DEFAULT_CONNECTION_TIMEOUT) {
                Log.e(TAG, "Waiting for access point connection timed out!!");
                throw new TimeOutException();
            }
        }
        Log.d(TAG, "Now connected to access point with ssid " + mWifiConfiguration.SSID);
    }

    @Override
    public void write(byte[] writeMessage) throws Exception {
        Log.d(TAG,"send() message: 0x" + Helper.ByteArrayToHexString(writeMessage) + "...");
        // Only one request may be in flight: write starts it and read collects it, so calls must
        // alternate write, read, write, read.
        if (mSendCommandTask != null) {
            throw new IllegalStateException("There is already a write operation in progress");
        }
        // The task takes the socket as it is now; a later reconnect does not change the socket
        // this request uses.
        mSendCommandTask = new TCPSendCommandTask(mSocket);
        mSendCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,writeMessage);
    }

    /**
     * Create a Communication protocol
     * @param context Application context.
     * @param ip Ip of the GartaRiaDevice.
     * @return Wifi Communication Protocol
     */
    public static WIFIProtocol fromIP(@NonNull Context context,String ip){
        WifiManager wifiManager = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        WIFIProtocol wifiProtocol = new WIFIProtocol(wifiManager,connectivityManager);
        wifiProtocol.setGartaRiaIp(ip);
        return wifiProtocol;
    }

    /**
     * Create a Communication protocol
     * @param context Application context.
     * @param ip Ip of the GartaRiaDevice.
     * @param config Configuration used to initiate the server.
     * @return Wifi Communication Protocol
     */
    public static WIFIProtocol fromIP(@NonNull Context context, String ip, WifiConfiguration config) {
        WIFIProtocol wifiProtocol = fromIP(context,ip);
        wifiProtocol.setWifiConfiguration(config);
        return wifiProtocol;
    }

    @Override
    public void sendAsync(byte[] data, ComProtocol.IOnEvent<byte[]> cb) {
        throw new Error("Not implemented yet");
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }

    @Override
    public void _disconnect() throws IOException {
        // The field is cleared in finally so a failing close still leaves no stale socket.
        Log.d(TAG,"Disconnecting...");
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } finally {
            mSocket = null;
        }
        Log.d(TAG,"Disconnected!");
    }

    @NonNull
    @Override
    public byte[] read() throws Exception {
        if (mSendCommandTask == null) {
            throw new IllegalStateException("Cannot call read before write");
        }
        try {
            // Blocks until the task started by write has finished its send and single read, so
            // read returns the response to that exact write.
            byte[] result = mSendCommandTask.get();
            Exception error = mSendCommandTask.getError();
            if (error != null) {
                // End of stream, socket-level failures and a timed-out answer leave the socket
                // unusable (a late answer would be read as the next one's), so it is dropped here;
                // the next exchange needs a new connect.
                if (error instanceof EndOfStreamException) {
                    Log.w(TAG, "Remote closed the socket. Need to reconnect.");
                    _disconnect();
                } else if (error instanceof SocketException ||
                    error instanceof SocketTimeoutException || error instanceof TimeOutException) {
                    Log.w(TAG, "Socket not valid anymore, need to reconnect");
                    _disconnect();
                }
                // The error is rethrown in every case, after any cleanup, so the caller always
                // sees why the read failed.
                throw error;
            }
            return result;
        } catch (InterruptedException e) {
            // The caller gave up waiting (its send timeout): the answer may still come, so the
            // socket is dropped rather than left to hand it to the next request.
            _disconnect();
            throw e;
        } finally {
            // Always cleared, even on error, so the next write is accepted; otherwise write would
            // keep throwing that an operation is in progress.
            mSendCommandTask = null;
        }
    }

    /**
     * After create a WifiConfiguration, connect to the wifi.
     * @throws CannotConfigureAccessPointException If we cannot add network or enable it.
     * @throws APNotInRangeException If we cannot detect the wifi.
     */
    private void connectToCurrentConfiguration()
        throws CannotConfigureAccessPointException, APNotInRangeException {
        Log.d(TAG,"connectToCurrentConfiguration() Connecting to network: " + mWifiConfiguration.SSID);
        // Skips reconfiguring when already joined to this network, so an existing link is not
        // dropped.
        if (isConnectedToCurrentConfigAccessPoint()) {
            Log.i(TAG,"Already connected to " + mWifiConfiguration.SSID + ". No need to reconnect");
            return;
        }
        // A saved network with the same quoted SSID is reused so its networkId is valid; otherwise
        // a new one is added.
        WifiConfiguration existingConfiguration = getWifiConfigBySSID(
            mWifiConfiguration.SSID);
        if (existingConfiguration == null) {
            mWifiConfiguration = configureNewNetwork();
        } else {
            mWifiConfiguration = existingConfiguration;
        }

        if (!isAccessPointInRange()) {
            throw new APNotInRangeException(mWifiConfiguration);
        }

        // Disconnecting before enableNetwork with true lets the system switch to this network,
        // disabling the others.
        mWifiManager.disconnect();
        if (!mWifiManager.enableNetwork(mWifiConfiguration.networkId, true)) {
            Log.e(TAG,"Cannot auto enable wifi network " + mWifiConfiguration);
            throw new CannotConfigureAccessPointException(mWifiConfiguration);
        }

        // reconnect only starts joining; waitForAPConnection waits for the link to come up.
        if (!mWifiManager.reconnect()) {
            Log.e(TAG,"Cannot auto reconnect to wifi network " + mWifiConfiguration);
            throw new CannotConfigureAccessPointException(mWifiConfiguration);
        }
        Log.d(TAG,"connectToCurrentConfiguration() Connecting to network: " + mWifiConfiguration.SSID + " in progress...");
    }

    @Nullable
    public String getSSID() {
        if (mWifiConfiguration == null) {
            return null;
        }
        return sanitizeWifiSSID(mWifiConfiguration.SSID);
    }

    /**
     * Compares unquoted SSIDs from the last scan with the configured one; no scan results means
     * not in range.
     */
    private boolean isAccessPointInRange() {
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        if (scanResults != null) {
            for (int j = 0; j < scanResults.size(); j++) {
                if (sanitizeWifiSSID(scanResults.get(j).SSID).equals(getSSID())) {
                    return true;
                }
            }
        }
        return false;
    }

    private WifiConfiguration configureNewNetwork() throws CannotConfigureAccessPointException {
        Log.i(TAG, "Adding new network configuration: ");
        // addNetwork returns a negative id on failure; on success the stored entry is read back to
        // get the saved configuration with its networkId.
        int saveResult = mWifiManager.addNetwork(mWifiConfiguration);
        if (saveResult < 0) {
            throw new CannotConfigureAccessPointException(mWifiConfiguration);
        }
        Log.d(TAG,"connectToCurrentConfiguration() Added network id: " + saveResult);
        WifiConfiguration existingConfiguration = getWifiConfigBySSID(
            mWifiConfiguration.SSID);
        if (existingConfiguration == null) {
            throw new CannotConfigureAccessPointException(mWifiConfiguration);
        }
        return existingConfiguration;
    }

    /**
     * Create a Wifi configuration before initiate the connection.
     * @param ssid The name of the wifi.
     * @param securityType To have access to the wifi, see {@link SecurityType}.
     * @param preSharedKey The password to access private wifi.
     * @return Wifi information.
     */
    public static WifiConfiguration createConfiguration(String ssid,
                                                        String securityType,
                                                        @Nullable String preSharedKey) {
        WifiConfiguration conf = new WifiConfiguration();
        if (securityType.equals(SecurityType.WPA)) {
            // WifiConfiguration expects a plain text SSID and key wrapped in double quotes.
            conf.SSID = "\"" + ssid + "\"";
            conf.preSharedKey = "\"" + preSharedKey + "\"";
            conf.hiddenSSID = true;
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        } else if (securityType.equals(SecurityType.WEP)) {
            conf.SSID = "\"" + ssid + "\"";
            // The WEP key goes in slot 0, which is also the one used for sending.
            conf.wepKeys[0] = "\"" + preSharedKey + "\"";
            conf.wepTxKeyIndex = 0;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        } else {
            conf.SSID = "\"" + ssid + "\"";
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        return conf;
    }

    public interface SecurityType {

        String WPA = "WPA";
        String WEP = "WEP";
        String OPEN = "OPEN";
    }

    /**
     * Check if the communication and the wifi are established.
     * @return Whether it is connected to any wifi.
     */
    public boolean isConnectedToAnyAccessPoint(){
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Check if it is connected to the access point of the current configuration.
     * @return Whether the current wifi matches the configured SSID.
     */
    public boolean isConnectedToCurrentConfigAccessPoint() {
        // Requires a current configuration; callers only use it after one is set.
        return isConnectedToAccessPoint(sanitizeWifiSSID(mWifiConfiguration.SSID));
    }

    /**
     * The wifi information are the one asked in parameter.
     * @param ssid The name of the wifi.
     * @return If it corresponds to the actual.
     */
    public boolean isConnectedToAccessPoint(@NonNull String ssid) {
        // When the phone is itself the hotspot with this SSID, that counts as connected even
        // without a Wi-Fi client link.
        if (NetworkUtility.isAccessPointEnabled(mWifiManager)) {
            WifiConfiguration existingConfig = NetworkUtility.getWifiApState(mWifiManager);
            if (existingConfig != null && sanitizeWifiSSID(existingConfig.SSID).equals(ssid)) {
                return true;
            }
        }
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifiManager.isWifiEnabled() && connectionInfo != null
            && wifiNetworkInfo.isConnected()) {
            // Android reports SSIDs in quotes, so both sides are compared unquoted.
            String actualSSID = sanitizeWifiSSID(connectionInfo.getSSID());
            if (actualSSID.equals(ssid)) {
                return true;
            } else {
                Log.v(TAG, "Currently connected to '" + actualSSID + "' but expected " +
                    "'"+ssid+"'");
            }
        }
        return false;
    }

    /**
     * Search if the wifi is already on the device.
     * @param ssid The name of the wifi we want to check the availability.
     * @return The wifi information.
     */
    public WifiConfiguration getWifiConfigBySSID(String ssid) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // The comparison uses the quoted form, as stored in WifiConfiguration, so pass the
                // SSID with its quotes.
                if (existingConfig.SSID != null && existingConfig.SSID.equals(ssid)) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WIFIProtocol that = (WIFIProtocol) o;
        if (mWifiConfiguration != null ?
            !mWifiConfiguration.equals(that.mWifiConfiguration) :
            that.mWifiConfiguration != null) {
            return false;
        }
        if (mPassword != null ? !mPassword.equals(that.mPassword) : that.mPassword != null) {
            return false;
        }
        return mGartaRiaIP != null ? mGartaRiaIP.equals(that.mGartaRiaIP) : that.mGartaRiaIP == null;
    }

    @Override
    public int hashCode() {
        int result = 0;
        if (mWifiConfiguration != null) {
            result = mWifiConfiguration.hashCode();
        }
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        result = 31 * result + (mGartaRiaIP != null ? mGartaRiaIP.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final String currentSsid =
            (mWifiConfiguration != null ? mWifiConfiguration.SSID :"NONE");
        return "WIFIProtocol{" +
            getConnectionStatus().toString() +
            ", mWifiConfiguration=" + currentSsid +
            ", Gartaria ='" + mGartaRiaIP + '\'' +
            '}';
    }

    /**
     * Check that the socket is still usable; otherwise drop it and mark the protocol as disconnected.
     * @return Whether the socket is connected or not. {@link #getConnectionStatus()}
     */
    public boolean checkSocketConnection() {
        // The socket counts as usable only if it exists, is open and is connected; anything else
        // resets the state to DISCONNECTED.
        if (mSocket != null && !mSocket.isClosed() && mSocket.isConnected()) {
            return true;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot close the socket", e);
            }
        }
        mSocket = null;
        setConnectionStatus(ConnectionState.DISCONNECTED);
        return false;
    }

    private class TCPConnectionTask extends AsyncTask<Void,Void,Boolean> {

        private GartaRiaComException mError;

        public GartaRiaComException getError() {
            return mError;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mSocket = new Socket();
                // Relative weights for connection time, latency and bandwidth: low latency ranks
                // highest, bandwidth lowest.
                mSocket.setPerformancePreferences(1,2,0);
                mSocket.setKeepAlive(false);
                // Timeout corresponds to a reconnection
                mSocket.setSoTimeout((int)protocolConfiguration.connectionTimeoutMillis);
                InetAddress serverAddr = InetAddress.getByName(mGartaRiaIP);
                InetSocketAddress socketAddress = new InetSocketAddress(serverAddr,
                    DEFAULT_SERVER_PORT);

                Log.d(TAG,"Attempting socket connection with address: "+socketAddress + "...");
                // Tries to connect to the gartaria with socket address (ip and port).
                mSocket.connect(socketAddress, (int)protocolConfiguration.connectionTimeoutMillis);
                Log.d(TAG,"Successful socket connection with address: "+socketAddress);
                // The Socket Timeout corresponds to the command
                mSocket.setSoTimeout((int)protocolConfiguration.sendTimeoutMillis);
                // Flush data
                if (mSocket.getInputStream().available() != 0) {
                    Log.d(TAG,"Flushing " + mSocket.getInputStream().read(readBuffer) + " bytes of data");
                }
                return true;
            } catch (ConnectException e) {
                Log.e(TAG,"Connection exception", e);
                mError = new ConnectionException(e);
            } catch (UnknownHostException e) {
                Log.e(TAG,"Unknown host exception", e);
                mError = new WifiDeviceNotFound(e);
            } catch (Exception e) {
                Log.e(TAG,"Unknown exception: " + e.getMessage(), e);
                mError = new WIFIProtocolException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Updates the connection state from the socket outcome; a failed connect leaves the
            // socket null and the state DISCONNECTED.
            checkSocketConnection();
        }
    }

    /**
     * Task use to give an asynchronous answer to the producer of the message.
     */
    private class TCPSendCommandTask extends AsyncTask<byte[], Void, byte[]> {

        @Nullable
        private Exception error;
        private final Socket socket;

        @Nullable public Exception getError() {
            return error;
        }

        public TCPSendCommandTask(Socket socket) {
            this.socket = socket;
        }

        @Override
        protected byte[] doInBackground(byte[]... data) {
            int bytesRead;
            byte[] response;
            // Checks the socket before sending; a closed or unconnected socket is also cleared
            // here and the state set to DISCONNECTED.
            if (!checkSocketConnection()) {
                error = new DeviceNotConnectedException("Socket is not valid. Try to reconnect");
                return null;
            }
            Log.d(TAG,"Sending: 0x" + Helper.ByteArrayToHexString(data[0]));
            try {
                // The whole request is sent and flushed before reading, and the reply is taken
                // from one read call only.
                socket.getOutputStream().write(data[0]);
                socket.getOutputStream().flush();
                // Wait
                bytesRead = read(readBuffer);
                // Only the bytes actually received are kept, e.g. a 12 byte reply gives a 12 byte
                // array, not the full 1240 byte buffer.
                response = Arrays.copyOf(readBuffer, bytesRead);
                Log.v(TAG,"Response: 0x" + Helper.ByteArrayToHexString(response));
                return response;
            } catch (SocketException e) {
                error = e;
            } catch (SocketTimeoutException e) {
                error = new TimeOutException("Socket timeout");
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            checkSocketConnection();
        }

        /**
         * A negative count means the peer closed the stream; it is turned into
         * EndOfStreamException so read() drops the socket.
         */
        private int read(byte[] data) throws IOException, EndOfStreamException {
            int read = socket.getInputStream().read(data);
            if (read < 0) {
                throw new EndOfStreamException();
            }
            return read;
        }
    }

}
