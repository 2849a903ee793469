package com.gartaria.android.communication.protocol.ble;

import java.util.UUID;

/**
 * GATT identifiers of a GartaRia device: the SPP-over-LE service that carries the frames, the
 * upgrade service whose app-info characteristic holds the BLE firmware version, and the standard
 * Client Characteristic Configuration descriptor.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * The service that carries the frames. CHARACTERISTIC_SPP_OVER_LE_BUFFER belongs to it.
     */
    public static final UUID SERVICE_SPP_OVER_LE = UUID.fromString("47415254-0100-4000-8000-000000000000");
    public static final UUID CHARACTERISTIC_SPP_OVER_LE_BUFFER = UUID.fromString("47415254-0101-4000-8000-000000000000");
    public static final UUID SERVICE_UPGRADE_UUID = UUID.fromString("47415254-0200-4000-8000-000000000000");
    /** Value: at least 4 bytes, byte 2 the firmware major version and byte 3 the minor. */
    public static final UUID CHARACTERISTIC_UPGRADE_APP_INFO = UUID.fromString("47415254-0201-4000-8000-000000000000");
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902). Writing it turns
     * notification or indication on or off for its characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
