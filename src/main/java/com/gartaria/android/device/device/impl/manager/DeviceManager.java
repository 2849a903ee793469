package com.gartaria.android.device.device.impl.manager;

import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the devices created in this process, keyed by their tag, so that a device can be
 * found again from the tag alone (for instance when a parcel is read back).
 */
public class DeviceManager {

    private static final DeviceManager defaultInstance = new DeviceManager();

    /**
     * ConcurrentHashMap rejects null keys, which is why create assigns a tag before registering.
     */
    private final Map<String, GartaRiaDevice> devices = new ConcurrentHashMap<>();

    public static DeviceManager getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Registers the device under its tag; a device without a tag is given a random one first. A
     * device registered under the same tag before is replaced.
     */
    public GartaRiaDevice create(GartaRiaDevice device) {
        // Without this step, put would throw for an untagged device.
        if (device.getTag() == null) {
            device.setTag(UUID.randomUUID().toString());
        }
        devices.put(device.getTag(), device);
        return device;
    }

    public GartaRiaDevice get(String tag) throws UnknownDeviceException {
        // A null tag throws NullPointerException from the map, not UnknownDeviceException.
        GartaRiaDevice device = devices.get(tag);
        if (device == null) {
            throw new UnknownDeviceException(tag);
        }
        return device;
    }
}
