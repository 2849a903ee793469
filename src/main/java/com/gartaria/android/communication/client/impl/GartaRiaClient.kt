/*
 * Sends device commands over one active ComProtocol, chosen from a registry of protocols keyed by
 * HostProtocol type. A plain command is encoded by RequestConverter, sent as raw bytes and decoded
 * by ResponseConverter. An encrypted command is first serialized as a TapRequest inside a
 * TapEncryptedFrame with a running id, then encrypted. The encrypted bytes travel as the body of a
 * plain GET command, and the reply is decrypted and unwrapped the same way in reverse. The client
 * forwards connection status and error events from the active protocol to its own listener lists.
 * Encryption takes effect only after enableEncryption(true), which needs an algorithm;
 * construction installs an AesCBC128Converter by default.
 */
package com.gartaria.android.communication.client.impl

import android.content.Context
import android.util.Log

import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.converter.RequestConverter
import com.gartaria.android.communication.client.impl.converter.ResponseConverter
import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.readTapResponse
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.writeTapRequest
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.communication.client.impl.model.fromCommand
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.Helper
import com.gartaria.android.core.util.ListenerList
import com.gartaria.android.device.api.client.EncryptionAlgo
import com.gartaria.android.device.api.client.GartaRiaClientInterface
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.api.client.exceptions.DeviceNotConnectedException
import com.gartaria.android.device.api.client.exceptions.InvalidGartaRiaFrame
import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.response.DeviceResponseError
import com.gartaria.android.device.api.client.response.Response
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.ComProtocol.OnConnectionStatusChangeListener
import com.gartaria.android.device.api.protocol.ConnectionState
import com.gartaria.android.device.api.protocol.HostProtocol
import com.gartaria.android.device.api.protocol.ProtocolFactory

import java.util.Date

/**
 * GartaRia Android device Client
 */
class GartaRiaClient(protocol: ComProtocol) : GartaRiaClientInterface {

    /**
     * send(ByteArray) rejects any data whose size is equal to or above this limit, so the largest
     * frame it accepts is 249 bytes.
     */
    private val maximumFrameLength = 250

    /**
     * Set by setComProtocol from init, so it is non-null once construction finishes.
     */
    private var protocol: ComProtocol? = null
    /**
     * Holds one protocol per HostProtocol, so registering a second protocol of the same type
     * replaces the first.
     */
    private val mAvailableProtocols = HashMap<HostProtocol, ComProtocol>()
    /**
     * Milliseconds from Date().time, updated on every raw send(ByteArray) call before its size
     * check runs.
     */
    var lastSendTime: Long?= null
    /**
     * Becomes the id of each encrypted frame and is post-incremented, so the first frame after
     * _startEncryption gets 0, the next gets 1, and so on.
     */
    private var cmdCounter: UInt = 0u
    private var _encryptionAlgo: EncryptionAlgo? = null

    /**
     * Reflects only the flag set by enableEncryption; it does not check whether a key has been
     * set.
     */
    val isEncryptionEnabled: Boolean
        get() = _options.encryption
    val comProtocols: Collection<ComProtocol>
        get() = mAvailableProtocols.values
    private val _options = Options()

    inner class Options {
        internal var encryption: Boolean = false
    }

    /**
     * Every command path, plain or encrypted, ends here, so the size limit applies to the final
     * encoded bytes, including the outer GET that carries encrypted data.
     */
    @Throws(Exception::class)
    override fun send(data: ByteArray): ByteArray {
        val current = protocol
        checkNotNull(current) { "No protocol" }
        lastSendTime = Date().time // save time
        if (data.size >= maximumFrameLength) {
            throw InvalidGartaRiaFrame("Maximum request size is "
                    + maximumFrameLength + " bytes. Found "
                    + data.size + " bytes")
        }
        return current.send(data)
    }

    @Throws(DeviceClientException::class)
    override fun <T> send(command: Command): Response<T> {
        return send<T>(command, null)
    }

    /**
     * Works in three steps: it writes a TapRequest, wraps it in a TapEncryptedFrame with id and
     * length, then encrypts the result. The encrypted bytes are sent through _command, and the
     * reply is decrypted and unwrapped in the reverse order.
     */
    @Throws(Exception::class)
    fun <T> _encryptedCommand(command: Command, bodyDecoder: BodyConverter<T>?): Response<T> {
        if (_encryptionAlgo == null) throw IllegalStateException("Encryption algo has not been specified yet")
        val tapReq = TapRequest.fromCommand(command)

        val reqReady = writeTapRequest(TapStreamWriter(), tapReq).toBytes()

        val finalFrame = TapEncryptedFrame()
        finalFrame.id = cmdCounter++
        finalFrame.payload = reqReady
        // len is the payload byte count; for example, a 10-byte serialized request gives len 10.
        finalFrame.len = finalFrame.payload.size.toUInt()

        val encryptedFrame = writeTapEncryptedFrame(TapStreamWriter(), finalFrame).toBytes()
        val encrypted = _encryptionAlgo!!.encode(encryptedFrame)
        // The ciphertext becomes the body of a fixed-path GET, which goes through the unencrypted
        // _command path.
        val requestGetReady = Command.GET("/1024//48", encrypted)
        // Passes a null decoder because the body here is ciphertext and must stay raw bytes until
        // it is decrypted below.
        val response: Response<ByteArray> = _command(requestGetReady, null)
        Log.d(TAG, "Gartaria client crypted frame: $response")
        // Failure is judged on the outer transport response, before any decryption is attempted.
        if (!response.isSuccessful) {
            throw DeviceResponseError(response)
        } else {
            val decoded = _encryptionAlgo!!.decode(response.rawBody())
            Log.d(TAG, "Decrypted frame value: " + Helper.ByteArrayToHexString(decoded))
            val resp = readTapEncryptedFrame(TapStreamReader(decoded))
            // The decrypted frame's payload holds the serialized TapResponse; its codeRet and data
            // become the Response returned to the caller, decoded with the caller's bodyDecoder.
            val tapResponse = readTapResponse(TapStreamReader(resp.payload))
            val finalResponse: Response<T> = Response.create(
                    tapResponse.codeRet.toByte(),
                    tapResponse.data,
                    bodyDecoder
            )
            Log.d(TAG, "Gartaria client decoded response: $finalResponse")
            return finalResponse
        }
    }

    /**
     * Unlike send(ByteArray), this write does not check the size limit or update lastSendTime.
     */
    @Throws(Exception::class)
    fun write(data: ByteArray) {
        val current = protocol
        checkNotNull(current) { "No protocol" }
        current.write(data)
    }

    /**
     * Checks the connection first, then picks the encrypted or plain path from the options flag.
     * On the encrypted path, any exception that is not already a DeviceClientException is wrapped
     * in one, so callers see one exception family.
     */
    @Throws(DeviceClientException::class)
    fun <T> send(command: Command, bodyDecoder: BodyConverter<T>?): Response<T> {
        if (!isConnected()) {
            throw DeviceNotConnectedException("Trying to execute command but device is not connected")
        }
        if (_options.encryption) {
            Log.i(TAG, "Executing command (will be encrypted): $command")
            try {
                return _encryptedCommand(command, bodyDecoder)
            } catch (e: Exception) {
                if (e !is DeviceClientException) {
                    throw DeviceClientException(e)
                } else {
                    throw e
                }
            }
        } else {
            return _command(command, bodyDecoder)
        }
    }

    @Throws(DeviceClientException::class)
    private fun <T> _command(command: Command, bodyDecoder: BodyConverter<T>?): Response<T> {
        // Encoding errors become a DeviceClientException that keeps only the message, not the
        // cause.
        val encoded = try {
            Log.i(TAG, "Executing command: $command")
            requestConverter.encode(command)
        } catch (e: Exception) {
            Log.e(TAG, "Error while encoding request: " + e.message, e)
            throw DeviceClientException(
                    "Error encoding $command: ${e.message}")
        }

        var rawResponse: ByteArray?
        try {
            // Any Throwable from the protocol, including the size-limit error, is turned into a
            // CommandExecutionException for this command.
            rawResponse = send(encoded)
        } catch (e: Throwable) {
            throw CommandExecutionException.fromCause(command, e)
        }
        if (rawResponse == null) {
            throw CommandExecutionException(command, "Response is null")
        } else {
            try {
                // The cast is unchecked; the decoder is attached after parsing, so converting the
                // body is left to bodyDecoder.
                val resp: Response<T> = responseConverter.decode(rawResponse) as Response<T>
                resp.setDecoder(bodyDecoder)
                return resp
            } catch (e: Exception) {
                throw CommandExecutionException(command, e)
            }
        }
    }

    @JvmOverloads
    fun addOnConnectionStatusChangeListener(listener: OnConnectionStatusChangeListener,
                                                   noDuplicate: Boolean = false): GartaRiaClient {
        // With noDuplicate set, a listener already in the list is not added again; otherwise the
        // same listener may be added twice.
        if (noDuplicate && onConnectionStatusChangeListeners.contains(listener)) {
            return this
        }
        onConnectionStatusChangeListeners.add(listener)
        return this
    }

    fun removeOnConnectionStatusChangeListener(listener: OnConnectionStatusChangeListener): Boolean {
        return onConnectionStatusChangeListeners.remove(listener)
    }

    /**
     * Listen for changes of the current protocol.
     *
     * @return GartaRiaClient
     */
    fun addOnProtocolChangeListener(listener: OnProtocolChangeListener): GartaRiaClient {
        onProtocolChangeListeners.add(listener)
        return this
    }

    fun removeOnProtocolChangeListener(listener: OnProtocolChangeListener): Boolean {
        return onProtocolChangeListeners.remove(listener)
    }

    /**
     * Leaving the old protocol comes first: its listeners are removed and it is disconnected. Then
     * the new protocol is registered and hooked up, and the listeners are told about the change.
     */
    fun setComProtocol(newProtocol: ComProtocol): GartaRiaClient {
        var oldProtocol: ComProtocol? = null
        if (protocol != null) {
            oldProtocol = protocol
            // Passing the protocol that is already active returns early, so no listeners change
            // and no events fire.
            if (oldProtocol == newProtocol) {
                // Same protocol ; no change
                Log.d(TAG, "setComProtocol called with same protocol. Skip.")
                return this
            }
            // Listeners are removed before disconnect() so status events the old protocol sends
            // while disconnecting do not reach this client's listeners.
            oldProtocol!!.removeOnConnectionStatusChangeListener(onConnectionStatusChangeListener)
            oldProtocol.removeOnErrorListener(onProtocolErrorListener)

            try {
                // A failed disconnect is logged and does not stop the switch.
                oldProtocol.disconnect()
            } catch (e: Exception) {
                Log.e(TAG, "Cannot disconnect previous protocol: ", e)
            }

        }
        protocol = newProtocol
        // Registers the new protocol under its type, replacing any other protocol of that type.
        addComProtocol(newProtocol)

        // Start chain from new protocol
        protocol?.let {
            it.addOnConnectionStatusChangeListener(onConnectionStatusChangeListener)
            it.addOnErrorListener(onProtocolErrorListener)
            // Sends a status event only when the states differ. For example, an old CONNECTED and
            // a new DISCONNECTED gives onConnectionStatusChange(DISCONNECTED, CONNECTED). During
            // init, oldProtocol is null, so no status event is sent.
            if (oldProtocol != null && oldProtocol.connectionStatus != it.connectionStatus) {
                // Status changed
                onConnectionStatusChangeListeners.notifyListeners { listener ->
                    listener.onConnectionStatusChange(
                            it.connectionStatus,
                            oldProtocol.connectionStatus
                    )
                }
            }
        }

        // Protocol changed
        onProtocolChangeListeners.notifyListeners { listener ->
            listener.onProtocolChange(
                    protocol,
                    oldProtocol
            )
        }

        return this
    }

    @Synchronized
    fun addComProtocol(comProtocol: ComProtocol): GartaRiaClient {
        mAvailableProtocols[comProtocol.type] = comProtocol
        return this
    }

    /**
     * The entry is keyed by factory.type; any exception from factory.create propagates and leaves
     * the map unchanged.
     */
    @Throws(Exception::class)
    fun addComProtocol(context: Context, factory: ProtocolFactory<*>): GartaRiaClient {
        Log.d(TAG, "AddConnectionInfo() " + factory.type)
        mAvailableProtocols[factory.type] = factory.create(context)
        return this
    }

    fun getComProtocol(type: HostProtocol): ComProtocol {
        // Throws NullPointerException for an unregistered type; hasAvailableProtocol can be used
        // to check first.
        return mAvailableProtocols[type]!!
    }

    fun useComProtocol(
            type: HostProtocol): GartaRiaClient {
        val chosen: ComProtocol? = mAvailableProtocols[type]
        // Returns at once when the chosen protocol is already active, which avoids setComProtocol
        // and its events.
        if (chosen != null && protocol != null && protocol == chosen) {
            return this
        }
        Log.d(TAG, "Changing connection protocol: $type ...")
        if (chosen == null) {
            throw IllegalArgumentException("Unknown connection info for: $type")
        }
        setComProtocol(chosen)
        Log.d(TAG, "Now connected with protocol: $chosen")
        return this
    }

    @Throws(Exception::class)
    override fun disconnect() {
        Log.d(TAG, "Disconnect")
        // Disconnects only the active protocol; the other registered protocols are not touched.
        protocol?.disconnect()
    }

    @Throws(Exception::class)
    override fun connect() {
        Log.d(TAG, "connect")
        if (protocol == null) {
            throw IllegalStateException("Cannot connect without any specified protocol")
        }
        // Calling connect on a client that is already connected logs the call and returns without
        // reconnecting.
        if (this.isConnected()) {
            Log.e(TAG, "connect(): $this is already connected. Disconnect first")
            return
        }
        protocol?.connect()
    }

    /**
     * Directly wire security to the GartaRia client
     */
    override fun setEncryptionAlgo(algo: EncryptionAlgo) {
        _encryptionAlgo = algo
    }

    override fun getEncryptionAlgo(): EncryptionAlgo? {
        return _encryptionAlgo
    }

    @Throws(DeviceClientException::class)
    override fun enableEncryption(enabled: Boolean) {
        if (enabled) {
            _startEncryption()
        } else {
            _stopEncryption()
        }
    }

    private fun _stopEncryption() {
        _options.encryption = false

    }

    private fun _startEncryption() {
        Log.d(TAG, "_startEncryption")
        // The counter is reset each time encryption is enabled, even if it was already enabled.
        cmdCounter = 0u

        if (_encryptionAlgo == null) throw IllegalStateException("Crypto algo has not been specified yet")

        _options.encryption = true
    }

    override fun getConnectionState(): ConnectionState {
        // With no active protocol, the state is reported as DISCONNECTED.
        val state = protocol?.connectionStatus
        return state ?: ConnectionState.DISCONNECTED
    }

    override fun isConnected(): Boolean {
        return getConnectionState() == ConnectionState.CONNECTED
    }

    override fun getComProtocol(): ComProtocol? {
        return protocol
    }

    fun hasAvailableProtocol(type: HostProtocol): Boolean {
        return mAvailableProtocols.containsKey(type)
    }

    interface OnProtocolChangeListener {
        fun onProtocolChange(newProtocol: ComProtocol?, oldProtocol: ComProtocol?)
    }

    interface OnProtocolErrorListener {
        fun onProtocolError(err: Throwable)
    }

    fun addOnProtocolErrorListener(listener: OnProtocolErrorListener): GartaRiaClient {
        onProtocolErrorListeners.add(listener)
        return this
    }

    fun removeOnProtocolErrorListener(listener: OnProtocolErrorListener): Boolean {
        return onProtocolErrorListeners.remove(listener)
    }

    fun setCryptoKey(cryptoKey: ByteArray) {
        // The key is passed through ByteArrayHelper.pad with length 16 before it is given to the
        // current algorithm.
        _encryptionAlgo!!.setKey(ByteArrayHelper.pad(cryptoKey, 16))
    }

    /** Internal listeners **/

    private val onConnectionStatusChangeListeners = ListenerList<OnConnectionStatusChangeListener>()
    /**
     * Relays the active protocol's status events unchanged to the listeners registered on this
     * client.
     */
    private val onConnectionStatusChangeListener = object : ComProtocol.OnConnectionStatusChangeListener {
        override fun onConnectionStatusChange(newState: ConnectionState, previousState: ConnectionState?) {
            Log.d(TAG, "onConnectionStatusChange() Status changed from $previousState to $newState")
            onConnectionStatusChangeListeners.notifyListeners { listener ->
                listener.onConnectionStatusChange(newState, previousState)
            }
        }
    }

    private val onProtocolErrorListeners = ListenerList<OnProtocolErrorListener>()
    /**
     * Relays the active protocol's errors to the listeners registered on this client.
     */
    private val onProtocolErrorListener = object : ComProtocol.OnErrorListener {
        override fun onError(err: Throwable) {
            onProtocolErrorListeners.notifyListeners { listener ->
                listener.onProtocolError(err)
            }
        }
    }

    private val onProtocolChangeListeners = ListenerList<OnProtocolChangeListener>()

    private val requestConverter = RequestConverter()
    private val responseConverter = ResponseConverter()

    /**
     * This block comes after all the property initializers above, so the listener lists and
     * converters exist when setComProtocol uses them. Any failure becomes an InternalError.
     */
    init {
        try {
            setComProtocol(protocol)
        } catch (e: Exception) {
            Log.wtf(TAG, "Should not happen has there should not have previous protocol when LWM2M client is created", e)
            throw InternalError("WTF error: " + e.message)
        }
        // The default algorithm is set after the protocol; setEncryptionAlgo can replace it later.
        _encryptionAlgo = AesCBC128Converter()
    }

    companion object {
        private const val TAG = "GartaRiaClient"
    }
}
