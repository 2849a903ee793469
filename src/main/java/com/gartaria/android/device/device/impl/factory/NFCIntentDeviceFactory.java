/*
 * Builds a GartaRiaDevice from an NFC intent. The tag is read from the intent, a device is created
 * on the initial protocol (NFC unless a builder overrides it), and the device connects. It is then
 * paired by sending the card AID and requiring a successful APDU status. If the tag advertises
 * another protocol, a BLE, Bluetooth or Wi-Fi factory is built and added to the device's client,
 * and the device can optionally switch to it. Each stage is reported on a BehaviorSubject. The
 * device is registered with DeviceManager only after every stage has passed.
 */
package com.gartaria.android.device.device.impl.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.nfc.Tag;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.bluetooth.BTProtocolFactory;
import com.gartaria.android.communication.protocol.nfc.NFCIntentParser;
import com.gartaria.android.communication.protocol.nfc.NFCProtocol;
import com.gartaria.android.communication.protocol.nfc.NFCProtocolFactory;
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocol;
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocolFactory;
import com.gartaria.android.core.algo.apdu.APDUHelper;
import com.gartaria.android.core.algo.apdu.APDUStatusCode;
import com.gartaria.android.core.function.FunctionCompat;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.device.factory.DeviceFactory;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.subjects.BehaviorSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class NFCIntentDeviceFactory implements DeviceFactory, GetEventStream<Object, NFCIntentDeviceFactory.EventType> {

    private static final String TAG = "NFCIntentDeviceFactory";

    /**
     * Parsed again on each create call, so one factory instance can rebuild a device from the same
     * intent.
     */
    private final Intent intent;

    /**
     * Holds the result of the last create call. It stays null when the tag names no protocol, when
     * that protocol maps to no factory, or when building or adding the factory threw.
     */
    @Nullable
    private ProtocolFactory alternativeProtocolFactory;

    /**
     * As a BehaviorSubject, it replays the latest event to each new subscriber and then passes on
     * later events.
     */
    private final BehaviorSubject<Event<Object, EventType>> eventStream$ ;

    /**
     * create emits these in declared order: READ_NFC_TAG, the two NFC connection steps,
     * NFC_PAIRING_SUCCESSFUL, then optionally START_SWITCH followed by SUCCESS or ERROR, and
     * DEVICE_CREATED last.
     */
    public enum EventType {
        READ_NFC_TAG,
        START_NFC_CONNECTION,
        NFC_CONNECTION_SUCCESSFUL,
        NFC_PAIRING_SUCCESSFUL,
        START_SWITCH_TO_PREFERED_PROTOCOl,
        SWITCH_TO_PREFERED_PROTOCOL_SUCCESS,
        SWITCH_TO_PREFERED_PROTOCOL_ERROR,
        DEVICE_CREATED
    }

    /**
     * When set, it receives the NFC tag and supplies the initial protocol factory in place of
     * NFCProtocolFactory.
     */
    @Nullable
    public FunctionCompat<Tag,ProtocolFactory<?>> initialProtocolFactoryBuilder;

    /**
     * When true, failing to build the alternative factory or to switch makes create throw instead
     * of returning an NFC-only device.
     */
    public boolean switchToPreferredProtocol = false;

    /**
     * When true, a failed switch emits SWITCH_TO_PREFERED_PROTOCOL_ERROR and reconnects over NFC
     * instead of throwing.
     */
    private boolean switchBackToFirstProtocolOnError = false;

    public NFCIntentDeviceFactory(Intent intent, boolean switchToPreferredProtocol) {
        this.intent = intent;
        this.switchToPreferredProtocol = switchToPreferredProtocol;
        this.eventStream$ = BehaviorSubject.create();
    }

    @Nullable
    public ProtocolFactory getAlternativeProtocolFactory() {
        return alternativeProtocolFactory;
    }

    @Override
    public GartaRiaDevice create(Context context) throws Exception, CannotSwitchProtocolException  {
        // Cleared first so that a failure in this call cannot leave the previous call's factory
        // visible through getAlternativeProtocolFactory.
        alternativeProtocolFactory = null;
        NFCIntentParser intentParser = getIntentParser();
        GartaRiaDevice device = initDeviceFromNFC(context, intentParser);

        HostProtocol preferredProtocolType = intentParser.getAvailableProtocol();
        if (null != preferredProtocolType) {

            try {
                alternativeProtocolFactory = getPreferredProtocolFactory(intentParser, device, preferredProtocolType);
                if (alternativeProtocolFactory != null) {
                    device.getClient().addComProtocol(context, alternativeProtocolFactory);
                }
            } catch (Exception e) {
                // Without the switch flag, the error is only logged, and the device is still
                // registered and returned over its NFC link.
                Log.w(TAG, e.getMessage(), e);
                if(switchToPreferredProtocol) {
                    throw new CannotSwitchProtocolException(preferredProtocolType, e);
                }
            }
            // A protocol type that getPreferredProtocolFactory maps to null cannot be switched to.
            if(switchToPreferredProtocol) {
                if (alternativeProtocolFactory == null) {
                    throw new CannotSwitchProtocolException(preferredProtocolType, new Exception("No protocol factory for " + preferredProtocolType));
                }
                doSwitchToPreferredProtocol(device, alternativeProtocolFactory);
            }
        }
        // Any exception thrown earlier skips both the registration and the DEVICE_CREATED event.
        DeviceManager.getDefaultInstance().create(device);
        eventStream$.onNext(new Event<>(EventType.DEVICE_CREATED, device));
        return device;
    }

    /**
     * The device is created and connected before the AID is sent. Every failure path after the
     * connection disconnects before throwing NfcPairingException, so the NFC link is not left
     * open.
     */
    private GartaRiaDevice initDeviceFromNFC(Context context, NFCIntentParser intentParser) throws Exception {
        GartaRiaDevice device = GartaRiaDevice.fromProtocol(getInitialProtocolFactory(intentParser.getTag()).create(context));
        eventStream$.onNext(new Event<>(EventType.START_NFC_CONNECTION));
        device.connect();
        eventStream$.onNext(new Event<>(EventType.NFC_CONNECTION_SUCCESSFUL));
        byte[] apduResponse;
        try {
            apduResponse = device.getClient().send(NFCProtocol.LWM2M_CARD_AID_BYTES);
        } catch (Exception e) {
            // Failed: packet has not been received or device not responded
            device.disconnect();
            throw new NfcPairingException(e);
        }
        // Compares the whole response byte for byte with the success status. A response that
        // contains data besides the status word therefore also counts as a failure.
        if (!Arrays.equals(apduResponse, APDUStatusCode.SUCCESSFUL_BYTES)) {
            Log.w(TAG, "NFC mandatory: APDU status response is not successful. BLE/Wifi may not work...");
            // The status word from the response goes into the message so the device's APDU error
            // code is visible to the caller. The NFC link is closed first.
            device.disconnect();
            throw new NfcPairingException("Device responded with APDU error code 0x" + Helper.ByteArrayToHexString(APDUHelper.getStatusWord(apduResponse)));
        }

        eventStream$.onNext(new Event<>(EventType.NFC_PAIRING_SUCCESSFUL));

        return device;
    }

    @NonNull
    private NFCIntentParser getIntentParser() {
        NFCIntentParser intentParser = new NFCIntentParser(intent);

        if(intentParser.getTag() == null ) {
            Log.wtf(TAG, "Intent has a nfc tag null. Intent = " + intent);
            throw new IllegalArgumentException("NFC tag is null. Retry nfc tap ?");
        }
        eventStream$.onNext(new Event<>(EventType.READ_NFC_TAG));
        return intentParser;
    }

    /**
     * Wi-Fi validation runs outside the try block. An invalid IP therefore throws
     * CannotSwitchProtocolException even when switchBackToFirstProtocolOnError is set.
     */
    private void doSwitchToPreferredProtocol(@NonNull GartaRiaDevice device, @NonNull ProtocolFactory preferredProtocolFactory) throws Exception {
        if(preferredProtocolFactory instanceof WIFIProtocolFactory) {
            validateWifiProtocolFactory((WIFIProtocolFactory) preferredProtocolFactory);
        }
        try {
            changeProtocol(device, preferredProtocolFactory.getType());
            eventStream$.onNext(new Event<>(EventType.SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, preferredProtocolFactory.getType()));
        } catch (Exception e) {
            // The fallback reselects NFC and reconnects. The original exception is published on
            // the event stream rather than rethrown, so create then goes on to register the
            // device.
            if(this.switchBackToFirstProtocolOnError)
            {
                eventStream$.onNext(new Event<>(EventType.SWITCH_TO_PREFERED_PROTOCOL_ERROR, e));
                Log.e(TAG, "Cancel changing protocol due to error: " + e.getMessage());
                device.useComProtocol(HostProtocol.NFC);
                device.connect();
            }
            else {
                throw new CannotSwitchProtocolException(preferredProtocolFactory, e);
            }
        }
    }

    /**
     * Rejects a null or empty IP before any lookup is attempted.
     */
    private void validateWifiProtocolFactory(WIFIProtocolFactory wifiProtocolFactory) throws CannotSwitchProtocolException {
        String ip = wifiProtocolFactory.getDeviceIp();
        if (ip == null || ip.isEmpty()) {
            throw new CannotSwitchProtocolException(
                    wifiProtocolFactory.getType(),
                    new InvalidWifiConfigurationException("This tap does not have an IP. It's probably due to an invalid configuration wifi configuration.")
            );
        }
        try {
            // The result is discarded, since only parsing matters. A literal address parses
            // without a network call, but a hostname triggers a DNS lookup, and Android forbids
            // that on the main thread by throwing NetworkOnMainThreadException.
            InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            Log.e(TAG, "Hostname read on device is not valid");
            throw new CannotSwitchProtocolException(
                    wifiProtocolFactory.getType(),
                    new InvalidWifiConfigurationException("Tap device has not a valid IP \"" + ip + "\""));
        } catch (NetworkOnMainThreadException e) {
            Log.e(TAG, "Cannot read hostname on main thread", e);
            throw new CannotSwitchProtocolException(wifiProtocolFactory.getType(), new Exception(e));
        }
    }

    @NonNull
    private ProtocolFactory getInitialProtocolFactory(Tag nfcTag) {
        if(initialProtocolFactoryBuilder != null) {
            return initialProtocolFactoryBuilder.apply(nfcTag);
        }
        else {
            return new NFCProtocolFactory(nfcTag);
        }
    }

    @Nullable
    private ProtocolFactory getPreferredProtocolFactory(NFCIntentParser intentParser, GartaRiaDevice device, HostProtocol preferredProtocolType) throws Exception {
        switch (preferredProtocolType) {
            case BLE:
            case BLUETOOTH:
                String macAddress = intentParser.getMacAddress();
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A missing or disabled adapter is only logged. The factory is still returned, so
                // a later switch or connect attempt is where that condition shows up.
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    Log.w(TAG, "Found bluetooth capability on the gartaria device but bluetooth is not enable on the smartphone");
                }
                if(preferredProtocolType == HostProtocol.BLUETOOTH) {
                    return new BTProtocolFactory(macAddress);
                }
                else {
                    return new BLEProtocolFactory(macAddress);
                }
            case WIFI:
                Log.d(TAG, "Trying to add wifi connection mode");
                // The SSID comes from the tag, while the key and hostname are read through the
                // device's service object. The configuration is built with "WPA" as its security
                // type and that key.
                String ssid = intentParser.getSSID();
                String wepKey = device.service.gartaria.getWepKey().get();
                String hostname = device.service.gartaria.getWifiHostname().get();
                WifiConfiguration wifiConfiguration = WIFIProtocol.createConfiguration(ssid, "WPA", wepKey);
                return new WIFIProtocolFactory(wifiConfiguration, hostname);

            default:
                return null;
        }
    }

    /**
     * START_SWITCH is emitted before the protocol changes. An exception from useComProtocol or
     * connect propagates to doSwitchToPreferredProtocol's handler.
     */
    private void changeProtocol(GartaRiaDevice device, HostProtocol preferredProtocolType) throws Exception {
        Log.i(TAG, "tryChangingProtocol to " + preferredProtocolType);
        eventStream$.onNext(new Event<>(EventType.START_SWITCH_TO_PREFERED_PROTOCOl, preferredProtocolType));
        device.useComProtocol(preferredProtocolType);
        device.connect();
    }

    /**
     * These exception classes are inner, not static, so creating one requires an enclosing
     * NFCIntentDeviceFactory instance.
     */
    public class InvalidWifiConfigurationException extends Exception {

        public InvalidWifiConfigurationException(String message) {
            super(message);
        }
    }

    /**
     * Both constructors prefix the message with the same pairing-failure text. The Exception
     * overload also keeps the cause.
     */
    public class NfcPairingException extends Exception {

        public NfcPairingException(String message) {
            super("Nfc pairing was not successful. " + message);
        }

        public NfcPairingException(Exception e) {
            super("Nfc pairing was not successful. " + e.getMessage(), e);
        }
    }

    /**
     * Takes its message from the cause and records which protocol type could not be used,
     * available through getProtocolType.
     */
    public class CannotSwitchProtocolException extends Exception {
        private final HostProtocol type;

        /**
         * Delegates to the HostProtocol constructor using the factory's type.
         */
        public CannotSwitchProtocolException(ProtocolFactory protocol, Exception e) {
            this(protocol.getType(), e);
        }

        public CannotSwitchProtocolException(HostProtocol type, Exception e) {
            super(e.getMessage(), e);
            this.type = type;
        }

        public HostProtocol getProtocolType() {
            return type;
        }
    }

    @Override
    public Observable<Event<Object, EventType>> getEventStreams() {
        return eventStream$;
    }
}
