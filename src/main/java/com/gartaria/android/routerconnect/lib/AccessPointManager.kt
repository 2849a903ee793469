/*
 * Connects the device to a given Wi-Fi network and blocks until the connection is confirmed.
 * connect checks that Wi-Fi is on and returns early if already on the target. configureNetwork
 * then either adds the configuration or rewrites the stored one's key, and connectToNetwork
 * disconnects, enables the network, reconnects and polls isConnectedToAccessPoint. That check
 * accepts a match on the device's own hotspot configuration, read by reflection, or on the current
 * Wi-Fi connection, by network id when one is assigned and by normalized SSID otherwise. The waits
 * call Thread.sleep on the calling thread, so callers block for up to 20 seconds.
 */
package com.gartaria.android.routerconnect.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.util.Log

import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocol
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.APNotInRangeException
import com.gartaria.android.communication.protocol.socket.WIFI.exceptions.CannotConfigureAccessPointException

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Holds no connection state of its own; every check queries the two injected system services
 * afresh.
 */
open class AccessPointManager
constructor(private var wifiManager: WifiManager, private var connectivityManager: ConnectivityManager) {

    companion object {
        /**
         * Both services are taken from the application context rather than the passed one.
         */
        fun createFromContext(context: Context): AccessPointManager {
            var wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            var connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return AccessPointManager(wifiManager, connectivityManager)
        }

        /**
         * Returns the SSID exactly as WifiInfo reports it, unnormalized, and only when the Wi-Fi
         * NetworkInfo is connected and the SSID is non-empty; otherwise null. A null NetworkInfo
         * throws at the !! operator.
         */
        fun getCurrentSsid(connManager: ConnectivityManager, wifiManager: WifiManager): String? {
            var ssid: String? = null
            val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (networkInfo!!.isConnected) {
                val wifiInfo = wifiManager.connectionInfo
                if (wifiInfo != null && !(wifiInfo.ssid.isEmpty())) {
                    ssid = wifiInfo.ssid
                }
            }
            return ssid
        }
    }

    // Poll interval in milliseconds used by waitForAPConnection.
    private val DELAY = 100
    private val TAG = "AccessPointManager"

    // Returns normally only once the device is on the target network; adding, updating, enabling
    // or reconnecting failures surface as exceptions, and a missed 20-second deadline surfaces as
    // TimeoutException.
    @Throws(APNotInRangeException::class, CannotConfigureAccessPointException::class)
    fun connect(wifiConfig: WifiConfiguration) {
        if (!this.wifiManager.isWifiEnabled) {
            throw Exception("Wifi is not enabled")
        }
        Log.d(TAG, "connectToCurrentConfiguration() Connecting to network: " + wifiConfig.SSID)
        // Lets repeated calls avoid dropping a connection that already matches, by network id or
        // by SSID.
        if (this.isConnectedToAccessPoint(wifiConfig)) {
            Log.i(TAG, "Already connected to " + wifiConfig.SSID + ". No need to reconnect")
            return
        }

        // The returned configuration is the stored one, so it carries the networkId that
        // enableNetwork needs.
        var wifiConfiguration: WifiConfiguration = this.configureNetwork(wifiConfig)

        this.connectToNetwork(wifiConfiguration)

        Log.d(TAG, "now connected to " + wifiConfiguration.SSID + "!");
        
    }

    // Looks up the stored network by exact SSID; a new one is added, an existing one gets the
    // caller's key written over its own and is saved with updateNetwork, where -1 means the update
    // was refused.
    @Throws(Exception::class)
    private fun configureNetwork(wifiConfig: WifiConfiguration): WifiConfiguration {
        var configuredNetwork: WifiConfiguration? = getWifiConfigBySSID(wifiConfig.SSID)
        if (configuredNetwork == null) {
            configuredNetwork = this.configureNewNetwork(wifiConfig)
        } else {
            Log.d(TAG, "This configuration is already available id= " + configuredNetwork.networkId)
            val password = wifiConfig.preSharedKey
            // Uses the default "WPA" branch, so only preSharedKey is replaced on the stored
            // configuration.
            this.changePassword(configuredNetwork, password)
            if (this.wifiManager.updateNetwork(configuredNetwork) == -1) {
                throw Exception("Cannot update network password")
            }
        }
        return configuredNetwork
    }

    // Any securityType other than "WPA" or "WEP" leaves the configuration unchanged; the WEP
    // branch puts the key in slot 0, selects that slot for transmit and enables open key
    // management with the WEP40 group cipher.
    private fun changePassword(
        wifiConfiguration: WifiConfiguration,
        password: String?,
        securityType: String = "WPA"
    ) {
        Log.d(TAG, "Changing password..")
        when (securityType) {
            "WPA" -> wifiConfiguration.preSharedKey = password
            "WEP" -> {
                wifiConfiguration.wepKeys[0] = password
                wifiConfiguration.wepTxKeyIndex = 0
                wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
                wifiConfiguration.allowedGroupCiphers[WifiConfiguration.GroupCipher.WEP40] = true
            }
        }
    }

    private fun connectToNetwork(storedWifiConfiguration: WifiConfiguration) {
        // A failed disconnect is only logged; the steps below still run.
        if (!this.wifiManager.disconnect()) {
            Log.w(TAG, "Cannot disconnect from current network")
        }
        val wifiInfo = this.wifiManager.connectionInfo
        val supplicantState = wifiInfo.supplicantState
        // The range check reads only the cached scan results and only logs, so an absent access
        // point does not stop the attempt.
        if (!this.isAccessPointInRange(storedWifiConfiguration)) {
            Log.w(TAG, "Access point is not in range")
        }

        Log.d(TAG, "enableNetwork id " + storedWifiConfiguration.networkId + "...")
        // Passing true asks the framework to attempt a connection to this network id; a false
        // result aborts with CannotConfigureAccessPointException.
        if (!this.wifiManager.enableNetwork(storedWifiConfiguration.networkId, true)) {
            Log.e(TAG, "Cannot auto enable wifi network " + storedWifiConfiguration)
            throw CannotConfigureAccessPointException(storedWifiConfiguration)
        }
        if (!this.wifiManager.reconnect()) {
            Log.e(
                TAG,
                "Cannot auto reconnect to wifi network " + WIFIProtocol.sanitizeWifiSSID(storedWifiConfiguration.SSID)
            )
            throw CannotConfigureAccessPointException(storedWifiConfiguration)
        }
        Log.d(
            TAG,
            "connecting to network: " + storedWifiConfiguration.SSID + " in progress..."
        );
        // Blocks up to 20 seconds, checking the stored configuration, whose networkId is
        // non-negative, so the wait compares ids.
        waitForAPConnection(storedWifiConfiguration, 20, TimeUnit.SECONDS)
    }

    // Polls with waitFor's defaults, every 100 ms for up to 10 seconds, until no network of any
    // type is reported connected.
    private fun waitForDisconnection() {
        Log.d(TAG, "waitForDisconnection...")
        waitFor(object : Callable<Boolean> {
            override fun call(): Boolean {
                return !(this@AccessPointManager.isConnected)
            }
        })
        Log.d(TAG, "waitForDisconnection done!")
    }

    // Failure is logged and rethrown with advice for the user.
    @Throws(Exception::class)
    private fun removeNetwork(wifiConfig: WifiConfiguration) {
        if (!this.wifiManager.removeNetwork(wifiConfig.networkId)) {
            Log.w(
                TAG,
                "Cannot remove network " + wifiConfig.networkId + " with SSID=" + WIFIProtocol.sanitizeWifiSSID(
                    wifiConfig.SSID
                ) + "."
            )
            throw Exception(
                "Cannot edit network " + WIFIProtocol.sanitizeWifiSSID(wifiConfig.SSID) + ". It's probably because it was created by another app/user. Open Android wifi settings to remove it manually."
            )
        }
    }

    // Returns the first stored configuration whose SSID equals the argument exactly, so quoting
    // must match the stored form; a null list or no match yields null.
    fun getWifiConfigBySSID(SSID: String): WifiConfiguration? {
        val list = this.wifiManager.configuredNetworks
        if (list != null) {
            for (config in list) {
                if (config.SSID != null && config.SSID.equals(SSID)) {
                    return config
                }
            }
        }
        return null
    }

    // Tracks the active network of any type, not only Wi-Fi.
    val isConnected: Boolean
        get() {
            return this.getNetworkState() == NetworkInfo.State.CONNECTED
        }

    // Maps a missing active network or missing state to DISCONNECTED so callers never receive
    // null.
    fun getNetworkState(): NetworkInfo.State {
        val info = this.connectivityManager.activeNetworkInfo
        val state: NetworkInfo.State? = info?.state
        return if (state == null) NetworkInfo.State.DISCONNECTED else state
    }

    // The elapsed time is counted from sleeps only, not from the time spent in each check.
    @Throws(TimeoutException::class, InterruptedException::class)
    private fun waitForAPConnection(
        wifiConfig: WifiConfiguration,
        timeout: Long,
        timeUnit: TimeUnit = TimeUnit.MILLISECONDS
    ) {
        Log.d(TAG, "waitForAPConnection()")
        var elapsed = 0
        while (!this.isConnectedToAccessPoint(wifiConfig)) {
            Thread.sleep(DELAY.toLong())
            elapsed += DELAY
            // With the 20-second call, the limit is 20000 ms; after 200 sleeps elapsed is 20000,
            // which is not greater, so the throw happens after the 201st sleep at 20100.
            if (elapsed > timeUnit.toMillis(timeout)) {
                Log.e(TAG, "Waiting for access point connection timed out!!")
                throw TimeoutException()
            }
        }
        Log.d(TAG, "Now connected to access point with ssid " + wifiConfig.SSID)
    }

    // Runs the callable before each sleep and returns once it yields true; a callable that throws
    // ends the wait with that exception.
    @Throws(Exception::class)
    private fun waitFor(
        callable: Callable<Boolean>,
        delay: Long = 100,
        timeout: Long = 10,
        timeUnit: TimeUnit = TimeUnit.SECONDS
    ) {
        var elapsed = 0L
        while (!(callable.call())) {
            Thread.sleep(delay)
            elapsed += delay
            // With the defaults, 10 seconds is 10000 ms and the TimeoutException follows the 101st
            // 100 ms sleep.
            if (elapsed > timeUnit.toMillis(timeout)) {
                throw TimeoutException()
            }
        }
    }

    // Adds the caller's configuration and then rereads it by SSID, so the result carries the id
    // assigned by the framework.
    @Throws(Exception::class)
    private fun configureNewNetwork(wifiConfig: WifiConfiguration): WifiConfiguration {
        Log.i(TAG, "Adding new network configuration ")
        // A networkId other than -1 means the configuration was already stored, which
        // configureNetwork should have found instead.
        if (wifiConfig.networkId != -1) {
            throw InternalError("Method called with an already configured network")
        }
        val networkId = this.wifiManager.addNetwork(wifiConfig)
        if (networkId < 0) {
            Log.w(TAG, "WifiManager.addNetwork returned " + networkId)
            throw CannotConfigureAccessPointException(wifiConfig)
        }
        Log.d(TAG, "connectToCurrentConfiguration() Added network id: $networkId")
        // A lookup miss here usually means the stored SSID differs in form from the one passed in.
        val configuredNetwork = this.getWifiConfigBySSID(wifiConfig.SSID)
        if (configuredNetwork == null) {
            Log.w(TAG, "Cannot find wifi configuration by SSID " + wifiConfig.SSID)
            throw CannotConfigureAccessPointException(wifiConfig)
        }
        return configuredNetwork
    }

    // Chooses the id-based check whenever an id is assigned, since ids are unambiguous; unsaved
    // configurations fall back to the normalized SSID.
    fun isConnectedToAccessPoint(wifiConfig: WifiConfiguration): Boolean {
        if (wifiConfig.networkId >= 0) {
            return isConnectedToAccessPoint(wifiConfig.networkId)
        }
        return isConnectedToAccessPoint(WIFIProtocol.sanitizeWifiSSID(wifiConfig.SSID))
    }

    // Compares normalized SSIDs, so quoted and unquoted forms match the same network.
    private fun isAccessPointInRange(wifiConfig: WifiConfiguration): Boolean {
        var isInRange = false
        val ssidToBeFound = WIFIProtocol.sanitizeWifiSSID(wifiConfig.SSID)
        val results = this.wifiManager.scanResults
        if (results != null) {
            val size = results.size
            for (i in 0 until size) {
                if (WIFIProtocol.sanitizeWifiSSID(results[i].SSID) == ssidToBeFound) {
                    isInRange = true
                    break
                }
            }
        }
        return isInRange
    }

    // Expects SSID already normalized, since both the hotspot and the current SSIDs are normalized
    // before comparison.
    fun isConnectedToAccessPoint(SSID: String): Boolean {
        // A hotspot hosted by this device with the same SSID also counts as connected.
        if (isAccessPointEnabled()) {
            val wifiInfo = this.getWifiApState()
            if (wifiInfo != null && WIFIProtocol.sanitizeWifiSSID(wifiInfo.SSID) == SSID) {
                return true
            }
        }
        val currentSsid = AccessPointManager.getCurrentSsid(
            this.connectivityManager,
            this.wifiManager
        )
        Log.v(TAG, "Currently connected to '" + currentSsid + "'. expected '" + SSID + "'")
        // Android reports the SSID in quotes, so it is compared unquoted; currentSsid may be null
        // when Wi-Fi is not connected, and the safe call then yields false rather than throwing.
        return currentSsid?.let { WIFIProtocol.sanitizeWifiSSID(it) }.equals(SSID)
    }

    // Matches the hotspot configuration's id first, then the id of the connected Wi-Fi network;
    // any other case returns false.
    fun isConnectedToAccessPoint(networkId: Int): Boolean {
        if (isAccessPointEnabled()) {
            val wifiInfo = this.getWifiApState()
            if (wifiInfo != null && wifiInfo.networkId == networkId) {
                return true
            }
        }
        val wifiNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetworkInfo!!.isConnected) {
            val wifiInfo = this.wifiManager.connectionInfo
            Log.v(
                TAG,
                "Currently connected to '" + wifiInfo.networkId + "'. expected '" + networkId + "'"
            )
            return wifiInfo.networkId == networkId
        }
        return false
    }

    // Reads the hotspot state through the hidden getWifiApState(); 13 means enabled
    fun isAccessPointEnabled(): Boolean {
        // Starts from a value other than 13, so a missing method or a failed invocation reports
        // the hotspot as disabled.
        var stateNum: Int = 14;
        try {
            stateNum = this.wifiManager.javaClass.getMethod("getWifiApState").invoke(this.wifiManager) as Int
        } catch (ignored: Throwable) {}
        return stateNum == 13
    }

    // Returns the hotspot configuration through the hidden getWifiApConfiguration()
    fun getWifiApState(): WifiConfiguration? {
        // declaredMethods lists only methods declared on the runtime class itself; a failed
        // invocation is logged and the search goes on, ending in null.
        val methods = wifiManager.javaClass.declaredMethods
        for (method in methods) {
            if (method.name == "getWifiApConfiguration") {
                try {
                    return method.invoke(wifiManager) as WifiConfiguration
                } catch (e: Throwable) {
                    Log.w(TAG, e)
                }
            }
        }
        return null
    }

}
