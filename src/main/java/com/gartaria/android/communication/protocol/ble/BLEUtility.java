package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * BLE helpers: firmware capabilities and the GATT cache.
 */
public final class BLEUtility {
    private static final String TAG = "BLEUtility";

    /** First BLE firmware version (major.minor) that sends frames as checksummed chunks by notification. */
    private static final int NOTIFICATION_MIN_MAJOR = 1;
    private static final int NOTIFICATION_MIN_MINOR = 1;

    private BLEUtility() {
    }

    /**
     * True when the firmware version (bytes read unsigned) is at least
     * {@link #NOTIFICATION_MIN_MAJOR}.{@link #NOTIFICATION_MIN_MINOR}; older firmware uses indication.
     */
    public static boolean firmwareHasNotification(byte major, byte minor) {
        // Masking reads the bytes unsigned, so a version byte 0x80 counts as 128, not -128.
        int ma = major & 0xFF, mi = minor & 0xFF;
        // Example: 1.1 and 2.0 qualify, and 1.0 does not.
        return ma > NOTIFICATION_MIN_MAJOR || (ma == NOTIFICATION_MIN_MAJOR && mi >= NOTIFICATION_MIN_MINOR);
    }

    /**
     * Clears the system's cached services of this GATT through the hidden BluetoothGatt.refresh().
     * @return the result of refresh(), false when it cannot be called
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            // refresh is not public API, so the lookup or call can fail on some platforms. Every
            // failure, including a null result failing to unbox, ends in the catch and returns
            // false.
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "Cannot refresh device cache", e);
            return false;
        }
    }
}
