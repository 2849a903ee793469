/*
 * Wraps a device client in an object that issues service calls, caches their results, and handles
 * connection, login state, encryption, chunked single-packet transfer and batched commands.
 * Service calls go through a ServiceFactory whose client also backs connect, disconnect and
 * protocol queries, so replacing the factory replaces the link. Read-only properties such as
 * serial number or firmware version query the device once and then answer from the Meta map, keyed
 * by the call's method name. Encryption needs a session key, either set beforehand or fetched from
 * service.scram when encryption is first enabled. The companion factories build the service
 * factory and services from one client.
 */
package com.gartaria.android.device.device.impl

import android.util.Log

import com.gartaria.android.communication.client.impl.GartaRiaClient
import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.model.from
import com.gartaria.android.communication.client.impl.model.fromString
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.core.util.ListenerList
import com.gartaria.android.device.api.client.exceptions.CommandExecutionException
import com.gartaria.android.device.api.client.response.Response
import com.gartaria.android.device.api.device.IGartaRiaDevice
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthStateListener
import com.gartaria.android.device.api.protocol.AbstractComProtocol
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.ConnectionState
import com.gartaria.android.device.api.protocol.HostProtocol
import com.gartaria.android.device.api.protocol.exception.TimeOutException
import com.gartaria.android.device.device.api.TapConfigurator
import com.gartaria.android.device.device.api.service.builder.Call
import com.gartaria.android.device.device.api.service.builder.ServiceFactory
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.config.ResultCode
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.model.MultiRequest
import com.gartaria.android.device.device.impl.model.MultiResponse
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketSplitter
import com.gartaria.android.device.device.impl.targetvariable.BundleManager
import com.gartaria.android.device.device.impl.targetvariable.VariableManager
import com.gartaria.android.device.device.impl.task.LoginAuthTask
import com.gartaria.android.device.device.impl.task.LogoutAuthTask

import io.reactivex.Observable

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * The constructor is protected, so outside callers get instances from fromProtocol or fromClient,
 * which wire the services to the same factory.
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
open class GartaRiaDevice protected constructor(
        private var mServiceFactory: ServiceFactory,
        @JvmField var service: GartaRiaDeviceServices
) : IGartaRiaDevice {
    /**
     * Holds cached call results under each call's method name, plus the user-set "tag" entry; it
     * lives as long as the device object and is never cleared here.
     */
    private val meta = Meta()

    /**
     * Stored in the same map as cached call results, under the key "tag"; it reads null until it
     * is set.
     */
    var tag: String?
        get() = getMeta("tag")
        set(value) {
            meta["tag"] = value
        }

    /**
     * Like the properties below, the first read runs the device call and caches the body; later
     * reads return the cached value without contacting the device.
     */
    val appName: String
        get() = getMeta(service.gartaria.getAppName())

    /**
     * Gets the serial number of the device
     */
    val serialNumber: String
        get() = getMeta<String>(service.device.getSerialNumber())

    /**
     * Gets the application path of the current device
     */
    val appPath: String
        get() {
            return getMeta(service.gartaria.getAppPath())
        }

    /**
     * Gets the firmware version of the current device
     */
    val gartaRiaFirmwareVersion: String
        get() {
            return getMeta(service.device.getFirmwareVersion())
        }

    /**
     * Gets the configuration version of the current device
     */
    val configVersion: TapVersion
        get() {
            return getMeta(service.gartaria.getConfigVersion())
        }

    /**
     * Falls back to DISCONNECTED when the client has no protocol selected, so callers never
     * receive null.
     */
    val connectionStatus: ConnectionState
        get() {
            val protocol = currentProtocol
            return protocol?.connectionStatus ?: ConnectionState.DISCONNECTED
        }

    val isEncryptionEnabled: Boolean
        get() {
            return client.isEncryptionEnabled
        }

    /**
     * Test if disconnection, if any, was requested by the user or not.
     */
    val isUnwantedDisconnection: Boolean
        get() = currentProtocol.let {
            (it as? AbstractComProtocol)?.isUnwantedDisconnection
        } ?: false

    /**
     * Reading this may trigger a config-version call on first use; a version of 0.0 counts as
     * unconfigured, while 1.0 or 0.3 counts as configured.
     */
    val isConfigured: Boolean
        get() {
            val version = configVersion
            return version.major != 0u || version.minor != 0u
        }

    /**
     * Stores a meta from last command
     * @param metaId Command name
     * @param body Response value
     */
    fun <T> setMeta(metaId: String, body: T) {
        meta[metaId] = body as Any
    }

    /**
     * Unchecked cast: a missing key yields null, and a stored value of another type fails only
     * where the caller uses it.
     */
    private fun <T> getMeta(metaId: String): T {
        return meta[metaId] as T
    }

    /**
     * A cache hit returns the stored value even if it was stored as null; a miss executes the call
     * through setMeta(call), which also stores the body.
     */
    fun <T : Any> getMeta(call: Call<T>): T {
        var value: T
        if (meta.containsKey(call.getMethodName())) {
            value = this.getMeta(call.getMethodName())
        } else {
            value = setMeta(call)
        }
        return value
    }

    fun setService(service: GartaRiaDeviceServices): GartaRiaDevice {
        this.service = service
        return this
    }

    /**
     * Also changes the client, because the client property reads it from this factory on every
     * access.
     */
    fun setServiceFactory(serviceFactory: ServiceFactory): GartaRiaDevice {
        this.mServiceFactory = serviceFactory
        return this
    }

    override fun <ServiceType> service(clazz: Class<ServiceType>): ServiceType {
        return this.service.get(clazz)
    }

    // ================ //
    // METHODS
    // ================ //

    /**
     * Request to disconnect from device
     */
    override fun disconnect() {
        // A logout is attempted only while logged in; it waits at most 5 seconds, and any failure
        // falls back to marking the local auth state logged out so that the disconnect still
        // proceeds.
        if (_authState != null && _authState!!.isLoggedIn()) {
            try {
                logout().execute().get(5, TimeUnit.SECONDS)
            } catch (e: Throwable) {
                Log.w(TAG, "Cannot logout properly before disconnect")
                _authState?.logout()
            }
        }
        Log.d(TAG, "disconnect() device " + (tag ?: "NO TAG"))
        client.disconnect()
    }

    /**
     * Request to connect to device.
     */
    override fun connect() {
        Log.d(TAG, "connect() device " + (tag ?: "NO TAG"))
        client.connect()
    }

    /**
     * Gets the current protocol in use
     * @return Can be null
     */
    override fun getCurrentProtocol(): ComProtocol? {
        return client.getComProtocol()
    }

    override fun getComProtocols(): Collection<ComProtocol> {
        return client.comProtocols
    }

    override fun useComProtocol(protocol: HostProtocol) {
        client.useComProtocol(protocol)
    }

    override fun login(username: String, password: String): LoginAuthTask {
        return LoginAuthTask(this, username, password)
    }

    override fun logout(): LogoutAuthTask {
        return LogoutAuthTask(this)
    }

    /**
     * Gets target manager
     */
    private var _targetVariables: VariableManager? = null
    /**
     * Created on first access from the variable service in place at that moment; a later
     * setService does not rebuild it.
     */
    val targetVariables: VariableManager
        get() {
            if (_targetVariables == null) {
                _targetVariables = VariableManager(service.variable)
            }
            return _targetVariables!!
        }

    private var _targetBundles: BundleManager? = null
    /**
     * Same lazy, build-once rule as targetVariables, using the bundle service.
     */
    val targetBundles: BundleManager
        get() {
            if (_targetBundles == null) {
                _targetBundles = BundleManager(service.bundle)
            }
            return _targetBundles!!
        }

    /**
     * Configures the device with the given configurator.
     * @param configurator Configurator
     */
    fun configure(configurator: TapConfigurator<GartaRiaDevice>) {
        configurator.configure(this)
    }

    /**
     * @return Description of current device
     */
    override fun toString(): String {
        // Reading appName and serialNumber here can issue device calls if those values are not
        // cached yet.
        return ("Device{"
                + "tag= " + (tag ?: "NO TAG")
                + ", appName='" + appName + "'"
                + ", serialNumber='" + serialNumber + "'"
                + ", connection='" + currentProtocol + "'"
                + "}")
    }

    override val client: GartaRiaClient
        get() = mServiceFactory.lwM2MClient

    /**
     * @return Whether device is connected or not
     */
    override val isConnected: Boolean
        get() {
            return client.isConnected()
        }

    /**
     * Enables communication encryption
     * @param enabled Enables encryption or not
     */
    fun enableEncryption(enabled: Boolean) {
        // Without a key, encryption is switched off first so that the key request to service.scram
        // travels unencrypted, and the key is fetched synchronously.
        if (enabled && sessionKey == null) {
            Log.w(TAG, "No session key defined. Using random com start")
            this.client.enableEncryption(false)
            sessionKey = service.scram.initialize().get()
        }

        // Each enable builds a fresh AES-CBC converter from the current session key before the
        // client's encryption flag is turned on.
        if (enabled) {
            Log.d(TAG, "Session key will be used for encryption")
            val converter = AesCBC128Converter()
            converter.setKey(sessionKey)
            this.client.setEncryptionAlgo(converter)
        }

        this.client.enableEncryption(enabled)
    }

    /**
     * Enables communication encryption
     * @param enabled Enables encryption or not
     */
    fun encryption(enabled: Boolean) {
        enableEncryption(enabled)
    }

    // ================= //
    // AUTH
    // ================= //

    fun <T : Any> setMeta(call: Call<T>): T {
        // Executes the call synchronously and caches its body under the call's method name,
        // replacing any earlier value.
        val body = call.get()
        setMeta(call.getMethodName(), body)
        return body
    }

    private var _authState: AuthState? = null
    /**
     * First read creates an anonymous LOGGED_OUT state without notifying anyone.
     */
    var authState: AuthState
        get() {
            if (_authState == null) {
                _authState = AuthState("anonymous", AuthState.State.LOGGED_OUT)
            }
            return _authState!!
        }
        set(value) {
            // Listeners fire only when a previous state existed and differs from the new one, so
            // the very first assignment is silent.
            val changed = _authState != null && _authState != value
            _authState = value
            if (changed) {
                authStateListeners.notifyListeners(object : ListenerList.CallAdapter<AuthStateListener>() {
                    override fun adapt(listener: AuthStateListener) {
                        listener.onAuthStateChanged(_authState)
                    }
                })
            }
        }

    protected var authStateListeners: ListenerList<AuthStateListener> = ListenerList()

    /**
     * Adds a listener notified when the auth state changes
     * @param listener
     */
    fun addAuthStateListener(listener: AuthStateListener) {
        authStateListeners.add(listener)
    }

    // ======================
    // Connection
    // ======================
    fun addConnectionStateChangeListener(onConnectionStatusChangeListener: ComProtocol.OnConnectionStatusChangeListener, noDuplicate: Boolean): GartaRiaDevice {
        client.addOnConnectionStatusChangeListener(onConnectionStatusChangeListener, noDuplicate)
        return this
    }

    // ================= //
    // SINGLE PACKET
    // ================= //

    private var sessionKey: ByteArray? = null
    /**
     * A key set here is used by the next enableEncryption(true) instead of fetching one; null
     * makes that call fetch a key again.
     */
    fun setSessionKey(sessionKey: ByteArray?) {
        this.sessionKey = sessionKey
    }

    /**
     * Fills in derived header fields before encoding: a zero sendTime is replaced with the current
     * time, and the length is dataSize plus 26 plus the pad size computed for dataSize + 10 at
     * 4-byte alignment.
     */
    fun sendSinglePacket(packet: SinglePacket): Observable<SinglePacketProgress> {
        val converter = SinglePacketConverter()
        if (packet.sendTime == 0.toUInt()) {
            packet.sendTime = Date().time.toUInt()
        }
        packet.dataSize = packet.data.size.toUInt()
        packet.packetLength =
                // Padding
                ByteArrayHelper.computePadSize((packet.dataSize + 10u).toInt(), 4).toUInt() +
                packet.dataSize +
                26u
        return sendSinglePacket(converter.encode(packet))
    }

    /**
     * Nothing is sent until subscription; every failure, including a failed write, reaches the
     * observer through onError.
     */
    fun sendSinglePacket(packet: ByteArray): Observable<SinglePacketProgress> {
        return Observable.create { observer ->
            try {
                // Packets larger than the threshold are sent in several parts
                if (packet.size > THRESHOLD) {
                    val splitter = SinglePacketSplitter(THRESHOLD)
                    val partialSinglePackets = splitter.chunk(packet)
                    var i = 0
                    for (partialPacket in partialSinglePackets) {
                        // Disposal is checked before each part, so an unsubscribe stops the
                        // transfer between parts without onComplete or onError.
                        if (observer.isDisposed) {
                            return@create
                        }
                        Log.d(TAG, "sendSinglePacket " + ++i + "/" + partialSinglePackets.size + " " + partialPacket)
                        service.singlePacket
                                .writePartialSinglePacket(partialPacket)
                                .execute()
                                .successful()
                        // Intermediate progress carries the part index and total with the done
                        // flag false; for example, 3 parts emit 1/3, 2/3, 3/3 and then a final 3/3
                        // marked done.
                        observer.onNext(SinglePacketProgress(i, partialSinglePackets.size, false))
                        Log.d(TAG, "Packet " + i + "/" + partialSinglePackets.size + " SENT!")
                    }

                    if (observer.isDisposed) {
                        return@create
                    }

                    // The CRC covers the whole unsplit packet and is sent after all parts, using
                    // the bspe call.
                    val expectedCRC = CRC.fromBytes(packet)
                    try {
                        if (observer.isDisposed) {
                            return@create
                        }
                        service.singlePacket.bspe(expectedCRC.toInt())
                                .execute()
                    } catch (e: CommandExecutionException) {
                        // A timeout on this final call is logged and treated as success; any other
                        // command failure is rethrown and ends in onError.
                        if (e.cause !is TimeOutException) {
                            throw e
                        } else {
                            Log.i(TAG, "Ignore timeout exception exception", e)
                        }
                    }
                    observer.onNext(SinglePacketProgress(partialSinglePackets.size, partialSinglePackets.size, true))
                } else {
                    service.singlePacket
                            .writeSmallSinglePacket(packet)
                            .execute()
                            .successful()
                    observer.onNext(SinglePacketProgress(1, 1, true))
                }
                observer.onComplete()
            } catch (e: Throwable) {
                observer.onError(e)
            }
        }
    }

    // ======================
    // MULTI-CALL
    // ======================
    fun commands(vararg calls: Call<*>): Response<List<Response<*>>> {
        val multiRequest = MultiRequest()
        for (call in calls) {
            val commandRequest = call.request()
            val path = TapRequest.Path.fromString(commandRequest.command)
            val type = TapRequest.from(commandRequest.method)
            val header = TapRequest.Header(type, path)
            val data = commandRequest.data ?: ByteArray(0)
            val tapRequest = TapRequest(header, data)
            // Each item gets id 0 and expects the SUCCESS result code.
            val requestItem = MultiRequest.RequestItem(
                    0u,
                    tapRequest,
                    MultiRequest.ExpectedResultCode.SUCCESS.rawValue)
            multiRequest.requests.add(requestItem)
        }
        val multiResponseResponse = service.gartaria.multiRequest(multiRequest).execute()
        return if (multiResponseResponse.isSuccessful) { // If success
            val responses = fillResponsesWithDecoder(multiResponseResponse.body(), *calls)
            Response.create(multiResponseResponse.codeRet(), responses)
        } else if (multiResponseResponse.codeRet() == ResultCode.GARTARIA_501_NOT_IMPLEMENTED) { // If multirequest not implemented, fallback solution
            val responses = ArrayList<Response<*>>()
            val successResponse = Response.SUCCESS<MutableList<Response<*>>>(responses)
            val multiResponse = MultiResponse()
            for (call in calls) {
                successResponse.body!!.add(client.send<Any>(call.request()))
            }
            fillResponsesWithDecoder(multiResponse, *calls)
            Response.SUCCESS<List<Response<*>>>(responses)
        } else {
            // Any other failure returns only the batch result code, with no per-call responses.
            Response.ERROR(multiResponseResponse.codeRet())
        }
    }

    /**
     * Pairs the i-th batched response with the i-th call by position; only successful responses
     * get the call's decoder, are cached under its method name and are returned, so the list can
     * be shorter than calls.
     */
    private fun fillResponsesWithDecoder(multiResponse: MultiResponse, vararg calls: Call<*>): List<Response<*>> {
        val responses = ArrayList<Response<*>>()
        var i = 0
        for (requestItem in multiResponse.responses) {
            val response = Response<Any>(
                    requestItem.response.codeRet.toByte(),
                    requestItem.response.data
            )
            if (response.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                val relatedCall = calls[i] as Call<Any>
                response.setDecoder(relatedCall.decoder())
                setMeta(relatedCall.getMethodName(), response.body() as Any)
                responses.add(response)
            }
            i++
        }
        return responses
    }

    /**
     * Change current logged-in user password
     */
    fun changePassword(newPassword: String): Response<Void> {
        // Reads the current group id from the device first; a null body makes the force-unwrap
        // throw.
        val groupId = service.gartaria.currentGroupId.execute().body()!!
        return changePassword(newPassword, groupId)
    }

    /**
     * Change password for a given group
     */
    fun changePassword(newPassword: String, groupId: Int): Response<Void> {
        val lock = service.gartaria.lock.execute().body()
        // The device lock setting chooses the path: a 16-byte session hash sent as a key, or the
        // plain password.
        return if (lock!!.hashPassword) {
            val gartariaHash = KeoComCrypto.GartaRia_Session_Password_Hash(newPassword)
            if (gartariaHash.size != 16) {
                throw InternalError("Password hash should be 16 bytes length. Found " + gartariaHash.size)
            }
            service.group.changePasswordKey(groupId, gartariaHash).execute()
        } else {
            service.group.changePassword(groupId, newPassword).execute()
        }
    }

    /**
     * Inner subclass of HashMap that allows null values; it adds no behaviour of its own.
     */
    inner class Meta : HashMap<String, Any?>()

    companion object {
        private const val TAG = "Device"

        /**
         * Packet size in bytes above which sendSinglePacket splits data into parts, also used as
         * the part size for the splitter.
         */
        private const val THRESHOLD = 192

        @JvmStatic
        fun fromProtocol(protocol: ComProtocol): GartaRiaDevice {
            // Wraps the protocol in a new client, then builds the device the same way fromClient
            // does.
            return fromClient(GartaRiaClient(protocol))
        }

        @JvmStatic
        fun fromClient(client: GartaRiaClient): GartaRiaDevice {
            // The service factory and the services built from it share this client, so every call
            // made through either of them uses the same connection.
            val serviceFactory = createServiceFactory(client)
            return GartaRiaDevice(
                    serviceFactory,
                    GartaRiaDeviceServices.create(serviceFactory)
            )
        }

        private fun createServiceFactory(client: GartaRiaClient): ServiceFactory {
            // Registers every ConverterMapping entry with the factory so that service calls can
            // encode and decode their bodies.
            return ServiceFactory.create(
                    client,
                    ConverterMapping.entries
            )
        }
    }
}
