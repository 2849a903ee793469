/*
 * Drives a Bluetooth Low Energy GATT link to one device and exposes it as a framed byte transport
 * through write and read. Android reports GATT events to the inner callback, which only records
 * results in shared fields: connection progress, the buffer characteristic, the descriptor-write
 * flag, reassembled incoming frames and the last error. The caller's thread polls those fields in
 * sleep loops until they change or a timeout expires. Connecting only opens the GATT link; service
 * discovery, the firmware-info read and notification setup run lazily on the first write or read.
 * closeAndDisconnect is the single place that clears all of that shared state.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.ble.exception.CannotReadValueCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotSetCharacteristicNotification;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.WritePacketIsTooBigException;
import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException;
import com.gartaria.android.device.api.protocol.BluetoothProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.device.api.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.device.api.protocol.exception.TimeOutException;
import com.gartaria.android.device.api.protocol.listener.OnConnectionStepProgress;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Requires API 18, the level that introduced the BLE GATT client API used here. Each instance is
 * bound to one BluetoothDevice and holds at most one BluetoothGatt at a time, in mBluetoothGatt.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEProtocol extends BluetoothProtocol {
    @NonNull
    private static final String TAG = "BLEProtocol";

    /**
     * Budget for closeAndDisconnect to see the device reach STATE_DISCONNECTED. At the 100 ms poll
     * step this allows at most 80 state checks; after that the timeout is logged and the handle is
     * closed anyway.
     */
    private static final int TIMEOUT_CONNECT_DISCONNECT = 8000;

    /**
     * Used as the default connection timeout set in the constructor and as the wait for a complete
     * incoming frame in waitForData. At a 100 ms poll step, 10000 ms is 100 checks.
     */
    private static final int TIMEOUT_COM = 10000;
    public static final long CONNECT_DELAY_MILLISECONDS = 100;
    /**
     * Poll step for the characteristic-read and descriptor-write waits. With the 10000 ms
     * connection timeout, each of those waits makes up to 1000 checks.
     */
    public static final long RX_TX_DELAY_MILLISECONDS = 10;
    /**
     * Capacity handed to BLEPacketBuilder for reassembling one incoming frame from notification
     * chunks.
     */
    private static final int RECEIVED_BUFFER_LENGTH = 255;


    /**
     * Stores the device and context, sets the connection timeout to TIMEOUT_COM and resolves the
     * system BluetoothManager that getBluetoothConnectionState queries. Throws
     * IllegalStateException when that service is absent, so later state checks can rely on
     * bluetoothManager being non-null. No GATT connection is opened here.
     */
    public BLEProtocol(@NonNull Context context, @NonNull BluetoothDevice device) {
        mContext    = context;
        mDevice     = device;

        // BLE specific
        bluetoothGattList = new LinkedList<>();
        protocolConfiguration.connectionTimeoutMillis = TIMEOUT_COM;
        isServiceDiscovered = new AtomicBoolean(false);

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if(bluetoothManager == null) {
            throw new IllegalStateException("Bluetooth manager is not available");
        }

        this.bluetoothManager = bluetoothManager;
    }

    /**
     * Optional observer for each StepCode milestone sent through notifyStepProgress. When it is
     * null, milestones are only logged.
     */
    @Nullable
    private OnConnectionStepProgress connectionEventListener;

    /**
     * Returns this so the call can be chained after a factory method.
     */
    public BLEProtocol setConnectionEventListener(OnConnectionStepProgress listener) {
        this.connectionEventListener = listener;
        return this;
    }

    /**
     * Only read in onServicesDiscovered. A change therefore takes effect at the next service
     * discovery, and only on Lollipop and later.
     */
    public void setConnectionPriority(int connectionPriority) {
        this.connectionPriority = connectionPriority;
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    /**
     * Resolves the MAC address through the default adapter. getRemoteDevice throws
     * IllegalArgumentException for a malformed address string.
     */
    public static BLEProtocol fromAddress(@NonNull Context context, @NonNull String mac) throws AdapterNotAvailableException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        return new BLEProtocol(context, device);
    }


    /**
     * Same adapter check as fromAddress, for a device that is already resolved. The adapter itself
     * is not kept.
     */
    public static BLEProtocol fromDevice(@NonNull Context context, BluetoothDevice device) throws AdapterNotAvailableException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        return new BLEProtocol(context, device);
    }

    /**
     * Defaults to high priority, which requests low-latency connection parameters.
     */
    private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;

    /**
     * Opens or reuses the GATT link and blocks until the system reports the device connected, or
     * until connectionTimeoutMillis expires. lastInternalBLEError is cleared first because the
     * wait returns early on any stored error, so a stale error would abort a fresh attempt at
     * once. Any exception, including a timeout, goes through closeAndDisconnect, so the next
     * attempt starts with no handle.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void _connect() throws Exception {
        try {
            long count = 0;
            lastInternalBLEError = null;
            connectToGatt();

            // A timeout in this wait is thrown from waitUntilCondition itself. The returned value
            // is the count passed in, so count stays 0 here.
            count += waitForAndroidBleConnection(count, protocolConfiguration.connectionTimeoutMillis);
            // Catches an error a callback stored just after the state check succeeded.
            disconnectIfErrorAndThrow();
            assertTimeoutNotReached(count, protocolConfiguration.connectionTimeoutMillis);
        } catch (Exception e) {
            closeAndDisconnect();
            throw e;
        }
    }

    /**
     * Second half of link setup, after discovery. It first waits for onCharacteristicRead to pick
     * the buffer characteristic, then for onDescriptorWrite to confirm the descriptor. Each wait
     * gets a full connectionTimeoutMillis, so the total can reach twice that. The result is the
     * milliseconds spent in the descriptor wait alone, because the second assignment replaces the
     * first.
     */
    protected long prepareLwm2mService(long count) throws Exception {
        count = waitForCharacteristicRead(count, protocolConfiguration.connectionTimeoutMillis);
        count = waitForDescriptorWrite(count, protocolConfiguration.connectionTimeoutMillis);
        return count;
    }

    /**
     * A negative maximumTimeout disables the check.
     */
    private void assertTimeoutNotReached(long count, long maximumTimeout) throws TimeOutException {
        if(maximumTimeout >= 0 && count >= maximumTimeout ) {
            Log.d(TAG,"waitForCharacteristicRead() => Timeout exception");
            throw new TimeOutException("BLE connection Timeout");
        }
    }

    private void disconnectIfErrorAndThrow() throws Exception {
        if(lastInternalBLEError != null) {
            closeAndDisconnect();
            throw lastInternalBLEError;
        }
    }


    /**
     * Polls the system GATT connection state every 100 ms. It throws on timeout, or on an error a
     * callback stores meanwhile.
     */
    private long waitForAndroidBleConnection(long count, long timeout) throws Exception {
        Log.d(TAG,"waitForAndroidBleConnection STARTING");
        waitUntilConditionOrInternalError(
                () -> getBluetoothConnectionState() == BluetoothProfile.STATE_CONNECTED,
                timeout,
                CONNECT_DELAY_MILLISECONDS);

        Log.d(TAG,"waitForAndroidBleConnection DONE count = " + count);
        return count;
    }

    /**
     * The condition becomes true in onDescriptorWrite and is reset by _disconnect and
     * closeAndDisconnect, so each new link waits for a fresh descriptor write.
     */
    private long waitForDescriptorWrite(long count, long timeout) throws Exception {
        Log.d(TAG,"waitForDescriptorWrite STARTING");
        count = waitUntilConditionOrInternalError(
                () -> mOnDescriptorWriteSuccess,
                timeout,
                RX_TX_DELAY_MILLISECONDS);

        Log.d(TAG,"waitForDescriptorWrite DONE count = " + count);
        return count;
    }

    /**
     * Holds this object's monitor for the whole wait, so other synchronized methods of this class,
     * including closeAndDisconnect, wait until it ends. The callback sets the field under its own
     * monitor, so the wait does not hold the callback up.
     */
    private synchronized long waitForCharacteristicRead(long count, long timeout) throws Exception {
        Log.v(TAG,"waitForCharacteristicRead STARTING");
        count = waitUntilConditionOrInternalError(
                () -> mSPPOverLECharacteristic != null,
                timeout,
                RX_TX_DELAY_MILLISECONDS);

        Log.d(TAG,"waitForCharacteristicRead DONE count = " + count);
        return count;
    }


    private void cancelPendingOperations() {
    }

    /**
     * The descriptor flag and the stored error are reset even if closing throws, so a later
     * _connect does not inherit them. closeAndDisconnect resets the remaining state itself.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void _disconnect() throws Exception {
        try {
            cancelPendingOperations();
            closeAndDisconnect();
        } finally {
            mOnDescriptorWriteSuccess = false;
            lastInternalBLEError = null;
        }
    }

    /**
     * Sends one frame of at most 245 bytes, waiting up to 15 s for writeLock. The first call on a
     * link also runs discovery and notification setup through beforeReadWriteLwm2m. In
     * notification mode it returns once the first chunk is queued, and onCharacteristicWrite sends
     * the rest. In indication mode the whole frame is one characteristic write, which _writeData
     * rejects above 20 bytes.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void write(byte[] data) throws Exception {
        if( data.length   > 245 ){
            throw new IllegalArgumentException("Maximum frame size with ble is 245 bytes (found "+ data.length +" bytes)");
        }

        beforeReadWriteLwm2m();

        if(data == null) {
            Log.w(TAG, "Writing null data. Skip...");
            return;
        }

        boolean lockAcquired = writeLock.tryLock(15000, TimeUnit.MILLISECONDS);
        if (lockAcquired) {

            // A complete reply that read() has not collected is discarded here. The builder is
            // dropped so the next notification starts a new frame.
            if (mReceivedData != null) {
                Log.w(TAG, "new write command but not all data have been received");
                mReceivedData = null;
                mPacketBuilder = null;
            }

            try {
                // mUseIndication is decided from the firmware version in onCharacteristicRead.
                if(mUseIndication) {
                    sendWithIndication(data);
                }
                else {
                    sendWithNotification(data);
                }
            }
            finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Finishes setup lazily. Discovery runs only if it has not completed on this link, and
     * closeAndDisconnect resets that flag. Then it waits for the characteristic and the descriptor
     * and checks both handles. On an already prepared link, both waits return 0 on the first
     * check.
     */
    private void beforeReadWriteLwm2m() throws Exception {
        if(!isServiceDiscovered.get()) {
            discoverServices();
        }

        prepareLwm2mService(0);
        assertLwm2mServicePrepared();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void connectToGatt() throws AdapterNotAvailableException {
        if(mBluetoothGattCallback == null) {
            mBluetoothGattCallback = new MyBluetoothGattCallback();
        }
        if(mBluetoothGatt != null) {
            Log.w(TAG, "connectToGatt() Reusing previous connection " + mBluetoothGatt);
            int connectionState = getBluetoothConnectionState();

            switch (connectionState) {
                case BluetoothProfile.STATE_CONNECTED:
                    return;
                case BluetoothProfile.STATE_CONNECTING:
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    mBluetoothGatt.connect();
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    throw new IllegalStateException("Already disconnecting");
            }
        }
        else {
            notifyStepProgress(StepCode.CONNECT_TO_GATT);
            // From Marshmallow on, the transport argument TRANSPORT_LE is passed to connectGatt. Older
            // releases use the overload without it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBluetoothGatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback);
            }
        }

        if(mBluetoothGatt == null) {
            throw new AdapterNotAvailableException("Bluetooth gatt is not available");
        }
        else {
            Log.i(TAG,"connectToGatt() with " + mBluetoothGatt);
        }
    }


    /**
     * Milestone codes passed to OnConnectionStepProgress.onStepProgress. In this class only
     * SEND_PACKET_CHUNK carries a payload, the chunk number.
     */
    public interface StepCode {
        int CONNECT_TO_GATT = 1;
        int CONNECTING_TO_GATT = 2;
        int CONNECTED_TO_GATT = 3;
        int SERVICE_DISCOVERED = 4;
        int READ_CHARACTERISTIC_UPGRADE_APP_INFO = 5;
        int READ_CHARACTERISTIC_SPP_OVER_LE = 6;
        int SEND_PACKET_CHUNK = 7;

    }

    private void notifyStepProgress(int code) {
        notifyStepProgress(code, null);
    }

    /**
     * Called from connectToGatt, from sendNextPacketChunk and from the GATT callback methods, so
     * the listener may run on different threads.
     */
    private void notifyStepProgress(int code, Object payload) {
        Log.i(TAG,"notifyStepProgress() code = " + code + "; payload= " + payload);
        if(connectionEventListener != null) {
            connectionEventListener.onStepProgress(code, payload);
        }
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        return super.send(data);
    }

    /**
     * Runs the same lazy setup as write, then waits up to 15 s for readLock and up to TIMEOUT_COM
     * for a full frame. Each frame is cleared once it is handed back, so it is returned at most
     * once.
     */
    @Override
    public byte[] read() throws Exception {
        beforeReadWriteLwm2m();

        boolean lockAcquired = readLock.tryLock(15000, TimeUnit.MILLISECONDS);
        if (lockAcquired) {
            try {
                byte[] data = waitForData();
                Log.d(TAG, "Received: 0x" + Helper.ByteArrayToHexString(data));
                return data;
            } finally {
                readLock.unlock();
            }
        } else {
            throw new TimeOutException("While waiting for BLE write");
        }
    }

    /**
     * Both the handle and the buffer characteristic must exist. Otherwise the link is closed, so
     * the next connect starts from scratch, and ProtocolNotConnectedException is thrown.
     */
    private synchronized void assertLwm2mServicePrepared() {
        if(mBluetoothGatt == null || mSPPOverLECharacteristic == null) {
            closeAndDisconnect();
            throw new ProtocolNotConnectedException();
        }
    }

    /**
     * Polls every 100 ms for up to TIMEOUT_COM. The finally block clears the slot and resets the
     * builder whether the wait succeeds or times out, so the next read starts with no pending
     * chunks.
     */
    private byte[] waitForData() throws Exception {
        try {
            waitUntilConditionOrInternalError(
                    () -> mReceivedData != null, TIMEOUT_COM, 100);
            Log.d(TAG, "Read stream has " + mReceivedData.length + " bytes of data");
            return ByteArrayHelper.copy(mReceivedData);
        } finally {
            mReceivedData = null;

            if (mPacketBuilder != null) {
                mPacketBuilder.reset();
            }
        }
    }

    /**
     * Wraps waitUntilCondition so that an error stored by any GATT callback ends the wait early
     * and is rethrown instead of the condition's result. The error is not cleared here, so later
     * waits also fail at once until _connect or _disconnect clears it. Returns the milliseconds
     * slept.
     */
    private long waitUntilConditionOrInternalError(Callable<Boolean> condition, long timeout, long delay) throws Exception {
        long time = waitUntilCondition(() -> {
            return (lastInternalBLEError != null || condition.call());
        }, timeout, delay);

        if (lastInternalBLEError != null) {
            throw lastInternalBLEError;
        }

        return time;
     }

    /**
     * Buffer characteristic used in both directions. onCharacteristicRead sets it and
     * closeAndDisconnect clears it. A non-null value is what waitForCharacteristicRead waits for.
     */
    @Nullable
    private BluetoothGattCharacteristic mSPPOverLECharacteristic;
    /**
     * true sends whole frames as acknowledged writes. false sends chunked writes without response,
     * driven by onCharacteristicWrite.
     */
    private boolean mUseIndication = false;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void sendWithIndication(byte[] data) throws CannotWriteCharacteristicException, WritePacketIsTooBigException {
        assertLwm2mServicePrepared();
        mSPPOverLECharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        _writeData(data);
    }

    /**
     * Chunk sequence of the frame in flight in notification mode. A non-null value means a send is
     * in progress; onCharacteristicWrite clears it after the last chunk.
     */
    @Nullable
    private BLEPacketSplitter mSendPacketChunks;
    /**
     * Last complete incoming frame. onCharacteristicChanged sets it and waitForData consumes it.
     */
    @Nullable
    private byte[] mReceivedData;

    /**
     * Sends {@code data} by notification, in chunks of at most
     * {@link BLEConfig#maxPacketLengthWithoutOffset} or 20 bytes.
     *
     * We need to send the next chunk when we receive the write confirmation of the previous chunk.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void sendWithNotification(@NonNull byte[] data) throws CannotWriteCharacteristicException, WritePacketIsTooBigException {
        assertLwm2mServicePrepared();
        if(mSendPacketChunks != null) {
            throw new IllegalStateException("There are already data being sent");
        }
        // The splitter is given the configured maximum chunk length. Each chunk it yields must
        // still fit the 20-byte limit in _writeData.
        mSendPacketChunks = BLEPacketSplitter.wrapWithChecksum(data, bleConfig.maxPacketLengthWithoutOffset);
        try {
            sendNextPacketChunk();
        } catch (CannotWriteCharacteristicException | WritePacketIsTooBigException e) {
            // Nothing is in flight after a failed first write, so the next frame is accepted.
            mSendPacketChunks = null;
            throw e;
        }
    }

    /**
     * Send the next chunk and notifies
     */
    private void sendNextPacketChunk() throws WritePacketIsTooBigException, CannotWriteCharacteristicException {
        // The payload is the splitter's current chunk number, read before the next chunk is taken.
        notifyStepProgress(StepCode.SEND_PACKET_CHUNK, mSendPacketChunks.getCurrentPacketNumber());
        // Chunks use write-without-response. This class relies on onCharacteristicWrite firing for
        // each chunk to send the next one.
        mSPPOverLECharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        _writeData(mSendPacketChunks.getNextPacket());
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void _writeData(byte[] data) throws CannotWriteCharacteristicException, WritePacketIsTooBigException {
        Log.d(TAG, "_writeData: packet = 0x" + Helper.ByteArrayToHexString(data) + " (size = " + data.length + ")");
        if(data.length > 20) {
            throw new WritePacketIsTooBigException(data);
        }
        mSPPOverLECharacteristic.setValue(data);
        boolean ok = mBluetoothGatt.writeCharacteristic(mSPPOverLECharacteristic);
        if(!ok) {
            Log.w(TAG, "Cannot write on characteristic on first try. WRITE ENABLED: " + isWritableCharacteristic() + "/ Write type: " + mSPPOverLECharacteristic.getWriteType());
            throw new CannotWriteCharacteristicException(mBluetoothGatt, mSPPOverLECharacteristic);
        }
        else {
            Log.d(TAG, "mBluetoothGatt.writeCharacteristic => 0x" + Helper.ByteArrayToHexString(data));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized boolean isWritableCharacteristic() {
        int charaProp = mSPPOverLECharacteristic.getProperties();
        return (charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void closeAndDisconnect() {
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                try {
                    waitForConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                }
                catch (Exception e) {
                    Log.e(TAG, "Cannot disconnect properly", e);
                }
                mBluetoothGatt.close();
            }
        } finally {
            mBluetoothGatt = null;
            mSPPOverLECharacteristic = null;

            mOnDescriptorWriteSuccess = false;
            mSendPacketChunks = null;
            mReceivedData = null;
            if (mPacketBuilder != null) {
                mPacketBuilder.reset();
            }

            isServiceDiscovered.set(false);
            setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }


    private long waitForConnectionState(int expectedState) throws Exception {
        return waitUntilConditionOrInternalError(() -> getBluetoothConnectionState() == expectedState, TIMEOUT_CONNECT_DISCONNECT, CONNECT_DELAY_MILLISECONDS);
    }

    /**
     * Elapsed time is counted as the sum of sleeps, not wall-clock time. Example: timeout 300,
     * delay 100, condition always false gives count 100, 200, 300; the loop then stops without
     * checking again and TimeOutException is thrown. If the condition is true on the first call,
     * it returns 0. A negative timeout waits with no limit.
     */
    private int waitUntilCondition(Callable<Boolean> evaluator, long timeout, long delay) throws Exception {
        int count = 0;
        while ((timeout < 0 || count < timeout) && ! evaluator.call()) {
            Thread.sleep(delay);
            count += delay;
        }
        if(timeout >= 0 && count >= timeout) {
            throw new TimeOutException("BLE timeout");
        }
        return count;
    }



    /**
     * Current GATT handle, null between closeAndDisconnect and the next connectToGatt.
     * connectToGatt reuses it while it is non-null.
     */
    @Nullable
    private BluetoothGatt mBluetoothGatt;
    @Nullable
    private MyBluetoothGattCallback mBluetoothGattCallback;
    @NonNull
    private final Context mContext;
    @NonNull
    private final BluetoothDevice mDevice;
    /**
     * Each handle whose discovery succeeded and whose firmware-info read was queued is appended
     * here. This class only adds to the list.
     */
    @NonNull
    public final List<BluetoothGatt> bluetoothGattList;
    /**
     * Reassembles notification chunks into a frame. It is created on the first chunk, reset after
     * each read and by closeAndDisconnect, and dropped when write finds an uncollected frame.
     */
    @Nullable
    private BLEPacketBuilder mPacketBuilder;

    /**
     * Its maxPacketLengthWithoutOffset sets the chunk length for outgoing frames.
     */
    @NonNull
    public BLEConfig bleConfig = new BLEConfig();
    /**
     * Cleared when discovery starts and on close, and set by onServicesDiscovered on success. It
     * is atomic because the callback writes it while the polling thread reads it.
     */
    @NonNull
    private AtomicBoolean isServiceDiscovered;

    /**
     * True once the descriptor write enabling notifications or indications succeeds;
     * prepareLwm2mService waits for it.
     */
    private boolean mOnDescriptorWriteSuccess = false;

    /**
     * Separate locks let one thread write while another reads. Each lock is taken with a 15 s
     * tryLock.
     */
    private Lock readLock = new ReentrantLock();
    private Lock writeLock = new ReentrantLock();


    /**
     * Last failure captured in a GATT callback. Callbacks cannot throw to the waiting caller, so
     * they park the exception here and the polling waits rethrow it.
     */
    @Nullable
    private Exception lastInternalBLEError;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class MyBluetoothGattCallback extends BluetoothGattCallback {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(@NonNull BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange(): status=" + status + ", newState: " + newState);
            checkGattStatusCode(gatt, status);

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    notifyStepProgress(StepCode.CONNECTING_TO_GATT);
                    Log.i(TAG,"Bluetooth is connecting");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    setConnectionStatus(ConnectionState.DISCONNECTING);
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    notifyStepProgress(StepCode.CONNECTED_TO_GATT);
                    break;
                default:
                    closeAndDisconnect();
                    break;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        // New services discovered
        public void onServicesDiscovered(@NonNull BluetoothGatt bluetoothGatt, int status) {
            Log.i(TAG, "onServicesDiscovered received: '" + status + "' for gatt "
                    + bluetoothGatt);

            if(!checkGattStatusCode(bluetoothGatt, status)) {
                return;
            }

            try {
                notifyStepProgress(StepCode.SERVICE_DISCOVERED);

                // Apply the configured connection priority
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(TAG, "Setting priority to '" + connectionPriority
                            + "' for gatt: " + bluetoothGatt.toString());
                    bluetoothGatt.requestConnectionPriority(connectionPriority);
                }


                isServiceDiscovered.set(true);

                BluetoothGattCharacteristic appInfoCharacteristic = getCharacteristic(bluetoothGatt,
                        Constants.SERVICE_UPGRADE_UUID,
                        Constants.CHARACTERISTIC_UPGRADE_APP_INFO);

                if (!bluetoothGatt.readCharacteristic(appInfoCharacteristic)) {
                    throw new CannotReadValueCharacteristicException(bluetoothGatt, appInfoCharacteristic);
                }

                bluetoothGattList.add(bluetoothGatt);

            } catch (Exception e) {
                lastInternalBLEError = e;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead: status:" + status + ". characteristic: " + characteristic.getUuid() + ". Gatt: " + gatt);
            if (!checkGattStatusCode(gatt, status)) {
                return;
            }

            try {
                Log.d(TAG, "onCharacteristicRead: SUCCESS => " + characteristic);
                if (characteristic.getUuid().equals(Constants.CHARACTERISTIC_UPGRADE_APP_INFO)) {

                    notifyStepProgress(StepCode.READ_CHARACTERISTIC_UPGRADE_APP_INFO);

                    final byte[] rawData = characteristic.getValue();
                    byte major = rawData[2], minor = rawData[3];
                    Log.d(TAG, "onCharacteristicRead: BLE firmware version v" + major + "." + minor);
                    mUseIndication = !BLEUtility.firmwareHasNotification(major, minor);
                    Log.i(TAG, "Using indication: " + mUseIndication);
                    // Locks the callback object, not the BLEProtocol instance whose synchronized
                    // methods read this field.
                    synchronized (this) {
                        mSPPOverLECharacteristic = getCharacteristic(gatt, Constants.SERVICE_SPP_OVER_LE,
                                Constants.CHARACTERISTIC_SPP_OVER_LE_BUFFER);
                    }

                    byte[] enableFlag = mUseIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    enableCharacteristicNotification(Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_OVER_LE_BUFFER, enableFlag);
                }
            }
            catch (Exception e) {
                lastInternalBLEError = e;
            }

        }

        /**
         * Any status other than GATT_SUCCESS stores InvalidGattStatusException and returns false.
         * Every caller returns early on false except onConnectionStateChange, which ignores the
         * result. A later success does not clear an error already stored.
         */
        private boolean checkGattStatusCode(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onCharacteristicRead ERROR");
                lastInternalBLEError = new InvalidGattStatusException(gatt, status);
                return false;
            }
            return true;
        }


        @SuppressWarnings("StringConcatenationMissingWhitespace")
        @Override
        public synchronized void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            try {
                final byte[] data = characteristic.getValue();

                Log.d(TAG, "onCharacteristicChanged characteristic: " + characteristic.getUuid() + ". Gatt: " + gatt + ", data: " + ((data != null) ? Helper.ByteArrayToHexString(data) : "NULL"));

                if (characteristic.equals(mSPPOverLECharacteristic)) {

                    if(data == null || data.length == 0) {
                        Log.e(TAG, "Received null data on characteristic " + mSPPOverLECharacteristic.getUuid());
                        return;
                    }

                    Log.d(TAG, mSPPOverLECharacteristic.getUuid() + " received data: " + Helper.ByteArrayToHexString(data));
                    if (mPacketBuilder == null) {
                        mPacketBuilder = new BLEPacketBuilder(RECEIVED_BUFFER_LENGTH);
                    }


                    mPacketBuilder.append(data);

                    if (mPacketBuilder.hasAllChunks()) {
                        final byte[] frame = mPacketBuilder.getData();

                        // On a checksum mismatch the frame is still delivered, but its last two
                        // bytes are replaced with the fixed pair the log calls the wrong-checksum
                        // APDU error code. The caller therefore sees that status instead of the
                        // original trailer.
                        if( !mPacketBuilder.isChecksumValid() ){
                            Log.e(TAG, "Checksum is not valid (expected " + mPacketBuilder.readChecksumInData() + " but found " + mPacketBuilder.computeChecksum() + "). Adding wrong checksum APDU error code." +
                                    "Original frame: " + Helper.ByteArrayToHexString(frame));

                            frame[frame.length-2] = (byte) 0x66;
                            frame[frame.length-1] = (byte) 0x02;
                        }

                        Log.i(TAG, "RECEIVED ALL CHUNKS: " + mPacketBuilder);
                        mReceivedData = frame;
                    } else {
                        Log.d(TAG, "RECEIVED NEW CHUNK! ");
                    }

                } else {
                    Log.w(TAG, "Received data on characteristic, but not action defined");
                }

            } catch (Exception e) {
                Log.e(TAG, "Unexpected error:", e);
                lastInternalBLEError = e;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicWrite(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite() status: " + status + ". characteristic: " + characteristic + ". Gatt: " + gatt);
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onCharacteristicWrite error with code " + status);
                return;
            }

            Log.d(TAG, "onCharacteristicWrite: SUCCESS ");
            try {
                if(!mUseIndication) {
                    synchronized (mSendPacketChunks) {
                        if (mSendPacketChunks == null) {
                            throw new IllegalStateException("mSendPacketChunks should not be null");
                        }

                        if (mSendPacketChunks.hasNextPacket()) {
                            sendNextPacketChunk();
                        } else {
                            mSendPacketChunks = null;
                        }
                    }
                }
            }
            catch (Exception e) {
                lastInternalBLEError = e;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onDescriptorWrite(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite() status: " + status + ". Characteristic: " + descriptor.getCharacteristic().getUuid() + ", descriptor value: " + Helper.ByteArrayToHexString(descriptor.getValue()) + ". Gatt: " + gatt);

            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onDescriptorWrite FAILED: " + status);
                return;
            }

            Log.d(TAG, "onDescriptorWrite: SUCCESS ");
            synchronized (this) {
                mOnDescriptorWriteSuccess = true;
            }
        }

        /**
         * This and the callbacks below only log and record a non-success status. A recorded error
         * aborts whichever polling wait runs next.
         */
        @Override
        public void onMtuChanged(@NonNull BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged() status: " + status + ". mtu: " + mtu + ". Gatt: " + gatt);
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onMtuChanged FAILED: " + status);
                return;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onPhyUpdate(@NonNull BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyUpdate");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onPhyUpdate FAILED: " + status);
                return;
            }

        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onPhyRead(@NonNull BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyRead");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onPhyRead FAILED: " + status);
                return;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onDescriptorRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorRead");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onDescriptorRead FAILED: " + status);
                return;
            }
        }

        @Override
        public void onReliableWriteCompleted(@NonNull BluetoothGatt gatt, int status) {
            Log.d(TAG, "onReliableWriteCompleted");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onReliableWriteCompleted FAILED: " + status);
                return;
            }
        }

        @Override
        public void onReadRemoteRssi(@NonNull BluetoothGatt gatt, int rssi, int status) {
            Log.d(TAG, "onReadRemoteRssi");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onReadRemoteRssi FAILED: " + status);
                return;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCharacteristic getCharacteristic(BluetoothGatt bluetoothGatt, UUID serviceUuid, UUID characteristicUuid) throws ServiceNotAvailableException, CharacteristicNotAvailableException {
        Log.d(TAG, "GetCharacteristic ");
        // Service
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);

        if (service == null) {
            Log.e(TAG, "Bluetooth service " + serviceUuid + " is null");
            throw new ServiceNotAvailableException(serviceUuid);
        }

        // Characteristic
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

        if (characteristic == null) {
            throw new CharacteristicNotAvailableException(serviceUuid, characteristicUuid);
        }

        return characteristic;
    }

    /**
     * Requires a connected handle. Returns true when discovery found the SPP-over-LE buffer
     * service.
     */
    public boolean hasGartariaBufferService(){
        assertBleConnected();
        BluetoothGattService bufferService = mBluetoothGatt.getService(Constants.SERVICE_SPP_OVER_LE);
        return bufferService != null;
    }

    public void enableCharacteristicNotification(UUID serviceUuid, UUID charUuid, byte[] enableFlag) throws Exception {
        Log.d(TAG, "enableCharacteristicNotification() svcUuid = " + serviceUuid + ", charUuid = " + charUuid + ", enableType = " + enableFlag);
        setCharacteristicNotification(serviceUuid, charUuid, true, enableFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setCharacteristicNotification(UUID serviceUuid, UUID charUuid, boolean enabled, byte[] indication) throws Exception {
        Log.d(TAG, "EnableCharacIndication... svcUuid = " + serviceUuid + ", charUuid = " + charUuid + ", enabled = " + enabled + ", indication = " + Helper.ByteArrayToHexString(indication));
        BluetoothGattCharacteristic characteristic = this.getCharacteristic(mBluetoothGatt, serviceUuid, charUuid);


        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.e(TAG, "SetCharacteristicNotification FAILED");
            throw new CannotSetCharacteristicNotification(characteristic);
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIGURATION_DESC_UUID);

        byte[] value = enabled ? indication : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

        descriptor.setValue(value);
        if (!mBluetoothGatt.writeDescriptor(descriptor)) {
            BLEUtility.refreshDeviceCache(mBluetoothGatt);

            throw new CannotWriteDescriptorException(descriptor);
        }
        else{// Wait for callback
            Log.i(TAG,"setCharacteristicNotification() SUCCESS");
        }
    }

    /**
     * Requires the device to be connected. Clears the flag, starts discovery and polls every 100
     * ms, up to connectionTimeoutMillis, for onServicesDiscovered to set it. This wait ignores
     * lastInternalBLEError, so a callback error surfaces in the setup waits that follow. A device
     * without the buffer service is rejected with NotATapDeviceException. Returns the milliseconds
     * waited.
     */
    public long discoverServices() throws Exception {
        assertBleConnected();

        long count = 0;
        isServiceDiscovered.set(false);

        Log.i(TAG, "Bluetooth is now connected to device. Start service discovery");
        mBluetoothGatt.discoverServices();

        count += waitForServiceDiscovery(0, protocolConfiguration.connectionTimeoutMillis);

        if (!hasGartariaBufferService()) {
            throw new NotATapDeviceException("BLE service for communication is missing");
        }
        return count;
    }

    /**
     * A null handle is a call-order error (IllegalStateException). A handle whose device is not
     * connected raises ProtocolNotConnectedException.
     */
    private void assertBleConnected() throws ProtocolNotConnectedException {
        if (mBluetoothGatt == null) {
            throw new IllegalStateException("Bluetooth gatt is not connected yet");
        }
        int state = getBluetoothConnectionState();

        if(state != BluetoothProfile.STATE_CONNECTED) {
            throw new ProtocolNotConnectedException();
        }
    }


    private long waitForServiceDiscovery(long count, long timeout) throws Exception {
        count += waitUntilCondition(() -> isServiceDiscovered.get(), timeout, CONNECT_DELAY_MILLISECONDS);
        return count;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    @NonNull
    private final BluetoothManager bluetoothManager;

    /**
     * Queries the system BluetoothManager for the device's GATT state, not the BluetoothGatt
     * handle, so it works even while mBluetoothGatt is null.
     */
    private int getBluetoothConnectionState() {
        return bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
    }

    @Override
    public String toString() {
        return "BLEProtocol{" +
                getConnectionStatus().toString() +
                ", mDevice=" + mDevice +
                '}';
    }
}
