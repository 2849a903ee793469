/*
 * Runs a system WiFi scan and turns its asynchronous results into device callbacks. start switches
 * WiFi on if needed, builds a fresh broadcast receiver, registers it for
 * SCAN_RESULTS_AVAILABLE_ACTION and asks WifiManager to scan. When the broadcast arrives, the
 * receiver reads the scan list and passes each entry that GartaRiaHelper.IsGartaRiaWiFi accepts to
 * the callback. stop unregisters that receiver, and the isRunning flag turns repeated start or
 * stop calls into no-ops. The callback should be set before start, or results found in the
 * meantime are only logged.
 */
package com.gartaria.android.communication.protocol.socket.scanner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.gartaria.android.device.api.client.GartaRiaHelper;
import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

import java.util.List;

/**
 * Scans WiFi networks and reports only those that GartaRiaHelper.IsGartaRiaWiFi accepts.
 */
public class WifiScanner implements IDeviceScanner<ScanResult> {
    private static final String TAG = "WifiScanner";
    private Context context = null;
    protected WifiManager mWifiManager = null;
    protected List<ScanResult> mScanList = null;
    private BroadcastReceiver mWiFiReceiver = null;
    private boolean isRunning = false;
    private IOnDeviceDiscovered<ScanResult> onDeviceDiscovered;

    /**
     * A missing WiFi feature, a missing coarse-location grant on API 23 and later, or a null
     * WifiManager is only logged here, so construction still succeeds.
     */
    public WifiScanner(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI))
        {
            Log.e(TAG, "No wifi feature");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean accessCoarseLocationAllowed = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!accessCoarseLocationAllowed)
            {
                Log.e(TAG, "Request permission required for ACCESS_COARSE_LOCATION");
            }
        }

        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager == null){
            Log.e(TAG, "WIFI manager is null...");
        }
        this.context = context;
    }

    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<ScanResult> onDeviceDiscovered) {
        this.onDeviceDiscovered = onDeviceDiscovered;
    }

    @Override
    public void start(){
        if (!isRunning)
        {
            isRunning = true;
            Log.v(TAG, "start()");
            if (!mWifiManager.isWifiEnabled()){
                Log.i(TAG, "Wifi is not enabled... Enabling wifi...");
                mWifiManager.setWifiEnabled(true);
            }
            // A new receiver is built on every start, so the field always holds the receiver that
            // was registered last, which is the one stop unregisters.
            setupReceiver();
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(mWiFiReceiver ,intentFilter);
            // This call only requests the scan; results come later through the receiver's
            // onReceive.
            mWifiManager.startScan();
        }
    }

    @Override
    public void stop(){
        if (isRunning)
        {
            if (mWiFiReceiver != null) {
                try {
                    // Unregister errors, such as a receiver that was never registered, are logged
                    // and swallowed so that isRunning is still cleared.
                    context.unregisterReceiver(mWiFiReceiver);
                } catch (Throwable e) {
                    Log.wtf(TAG, "Error while unregister receiver: "+ e.getMessage());
                }
            }
            isRunning = false;
        }
    }

    protected void onDeviceDiscovered(ScanResult scanResult)
    {
        Log.d(TAG, "Adding device with BSSID: "+scanResult.BSSID);
        // With no callback set, a discovered result is logged and then dropped.
        if (onDeviceDiscovered != null) {
            onDeviceDiscovered.onDeviceDiscovered(scanResult);
        }
    }

    protected void setupReceiver(){
        Log.v(TAG, "setupReceiver()");
        mWiFiReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "BroadcastReceiver : " + intent.getAction());
                // Each broadcast re-reads the whole current scan list into mScanList, so a network
                // seen in several scans is reported again each time.
                mScanList = mWifiManager.getScanResults();
                if (mScanList != null){
                    Log.d(TAG, "Found " + mScanList.size() + " device(s)");
                    for (ScanResult scanResult : mScanList){
                        if (GartaRiaHelper.IsGartaRiaWiFi(scanResult)){
                            Log.d(TAG, "Found new device: " + scanResult.BSSID );
                            onDeviceDiscovered(scanResult);
                        }
                        else{
                            Log.v(TAG, "Device "+scanResult.BSSID + " is not an GartaRia");
                        }
                    }
                }
            }};
    }

    /**
     * Checks for WiFi hardware only, whether or not the radio is on.
     */
    public boolean isAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * True only if the WifiManager was obtained and WiFi is currently switched on.
     */
    public boolean isEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }
}
