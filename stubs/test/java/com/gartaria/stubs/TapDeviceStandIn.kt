package com.gartaria.stubs

import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.readTapRequest
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.writeTapResponse
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.converter.InterfaceLockConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialHashedConverter
import com.gartaria.android.device.device.impl.converter.MultiRequestConverter
import com.gartaria.android.device.device.impl.converter.MultiResponseConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginParamsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginResponseBodyConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketPartConverter
import com.gartaria.android.device.device.impl.model.InterfaceLock
import com.gartaria.android.device.device.impl.model.MultiResponse
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.scram.ScramAuth
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * STAND-IN for the GartaRia Tap device, used by tests and runs; it is not the device and not part
 * of the SDK. [handle] takes one request frame (an APDU: CLA 0xA2, INS, P1, P2, LC, then a
 * TapRequest) and gives the answer frame (a TapResponse, then status word 0x9000), decoding and
 * encoding through the SDK's own frame readers, writers and body converters. It keeps a resource
 * store keyed by LwM2M path text ("/3//2"; an empty segment is 0xFFFF on the wire): GET answers
 * the stored bytes with 2.05 (0x45) or 4.04 (0x84), PUT and POST store the payload and answer 2.04
 * (0x44). It also answers the NFC card select (CLA 0x00, INS 0xA4) with [selectStatus], login and
 * logout against [users] (name to password; 4.01 on a wrong password, plain or hashed as the
 * stored interface lock says), the multi-request, the SCRAM steps, the encrypted channel and the
 * single-packet parts with their CRC step. [serveTcp] serves [handle] on 127.0.0.1, one TCP read
 * being one frame as SocketConnectionHandler reads them; the NFC, BLE and Bluetooth stand-ins call
 * [handle] directly.
 */
class TapDeviceStandIn(users: Map<String, String> = emptyMap()) : Closeable {
    private val users = users.toMap()

    /** Resources by LwM2M path text; the interface lock starts with every flag off. */
    val store: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()

    /** Status word answered to the card select; set another (e.g. 0x6A82) to refuse pairing. */
    @Volatile var selectStatus: Int = 0x9000
    /** How long each TCP answer is held back. */
    @Volatile var answerDelayMillis = 0L

    /** When false, the multi-request resource answers 5.01 (0xA1), as a device without it. */
    @Volatile var multiRequestSupported: Boolean = true

    /** User logged in by the last login (plain, hashed or SCRAM); null after logout. */
    @Volatile var loggedInUser: String? = null
        private set

    /** Key of the encrypted channel (/1024//48): set by the SCRAM proof or /scram/initialize. */
    @Volatile var sessionKey: ByteArray? = null

    private val random = SecureRandom()
    private var scramPending: Triple<String, UInt, ScramLoginResponseBody>? = null
    private val parts = sortedMapOf<UInt, ByteArray>()
    private val servers = CopyOnWriteArrayList<ServerSocket>()
    private val clients = CopyOnWriteArrayList<Socket>()

    init {
        store[LOCK] = InterfaceLockConverter.instance().encode(InterfaceLock())
    }

    operator fun set(path: String, bytes: ByteArray) {
        store[path] = bytes
    }

    operator fun get(path: String): ByteArray? = store[path]

    /** One request frame in, one answer frame out. */
    @Synchronized
    fun handle(frame: ByteArray): ByteArray = try {
        val apdu = TapStreamReader(frame)
        val cla = apdu.readU1()
        val ins = apdu.readU1()
        if (cla == 0x00u && ins == 0xA4u) {
            statusWord(selectStatus)
        } else {
            apdu.readU1() // P1
            apdu.readU1() // P2
            val lc = apdu.readU1()
            val request = TapStreamReader(apdu.readBytes(lc.toLong())).readTapRequest()
            encode(handleRequest(request)) + statusWord(0x9000)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        statusWord(0x6F00) // frame not understood
    }

    private fun handleRequest(request: TapRequest): TapResponse {
        val path = pathText(request.header.path)
        val body = request.payload
        return when (path) {
            "/1024//0" -> login(body)
            "/1024//1" -> { loggedInUser = null; reply(CHANGED) }
            "/1024//40" -> scramLogin(body)
            "/1024//41" -> scramProof(body)
            "/1024//47" -> ByteArray(16).also { random.nextBytes(it); sessionKey = it }.let { reply(CONTENT, it) }
            "/1024//48" -> encrypted(body)
            "/1024//82" -> part(body)
            "/1024//83" -> crcStep(body)
            "/1024//89" -> multiRequest(body)
            else -> if (request.header.methodType == TapRequest.MethodType.GET) {
                store[path]?.let { reply(CONTENT, it) } ?: reply(NOT_FOUND)
            } else {
                store[path] = body
                reply(CHANGED)
            }
        }
    }

    private fun login(body: ByteArray): TapResponse {
        val hashed = InterfaceLockConverter.instance().decode(store[LOCK]!!).hashPassword
        val (user, ok) = if (hashed) {
            LoginCredentialHashedConverter.instance().decode(body).let { c ->
                c.username to (users[c.username]?.let { KeoComCrypto.GartaRia_Session_Password_Hash(it) }
                    ?.contentEquals(c.password) == true)
            }
        } else {
            LoginCredentialConverter.instance().decode(body).let { c -> c.username to (users[c.username] == c.password) }
        }
        if (!ok) return reply(UNAUTHORIZED)
        loggedInUser = user
        return reply(CHANGED)
    }

    private fun scramLogin(body: ByteArray): TapResponse {
        val params = ScramLoginParamsConverter.instance().decode(body)
        if (params.username !in users) return reply(UNAUTHORIZED)
        val salt = ByteArray(4).also { random.nextBytes(it) }
        val answer = ScramLoginResponseBody(random.nextInt().toUInt(), salt, 64u) // 64 iterations
        scramPending = Triple(params.username, params.clientNonce, answer)
        return reply(CONTENT, ScramLoginResponseBodyConverter.instance().encode(answer))
    }

    /** Checks the client proof as ScramAuth derives it; answers the server proof and keeps the session key. */
    private fun scramProof(clientProof: ByteArray): TapResponse {
        val (user, clientNonce, login) = scramPending ?: return reply(BAD_REQUEST)
        scramPending = null
        val keys = ScramAuth.computeKeys(ScramAuth.Credentials(user, users.getValue(user)), login, clientNonce)
        if (!keys.clientProof.contentEquals(clientProof)) return reply(UNAUTHORIZED)
        sessionKey = ScramAuth.computeSessionKey(clientNonce, login.serverNonce, login.salt, keys.serverKey, keys.storedKey)
        loggedInUser = user
        return reply(CONTENT, keys.serverProof)
    }

    /** Decrypts the TapEncryptedFrame, runs its request here, and answers in a frame of the same id. */
    private fun encrypted(body: ByteArray): TapResponse {
        val aes = AesCBC128Converter().apply { setKey(sessionKey ?: return reply(UNAUTHORIZED)) }
        val frame = readTapEncryptedFrame(TapStreamReader(aes.decode(body)))
        val inner = handleRequest(TapStreamReader(frame.payload).readTapRequest())
        val out = TapEncryptedFrame()
        out.id = frame.id
        out.payload = encode(inner)
        out.len = out.payload.size.toUInt()
        return reply(CONTENT, aes.encode(writeTapEncryptedFrame(TapStreamWriter(), out).toBytes()))
    }

    private fun multiRequest(body: ByteArray): TapResponse {
        if (!multiRequestSupported) return reply(NOT_IMPLEMENTED)
        val answer = MultiResponse()
        for (item in MultiRequestConverter.instance().decode(body).requests) {
            val response = handleRequest(item.request)
            answer.responses.add(MultiResponse.ResponseItem(encode(response).size.toUInt(), response))
        }
        return reply(CONTENT, MultiResponseConverter.instance().encode(answer))
    }

    /** Keeps one part of a large single packet, by its offset (in 16-byte blocks). */
    private fun part(body: ByteArray): TapResponse {
        val part = SinglePacketPartConverter.instance().decode(body)
        parts[part.offset] = part.data
        return reply(CHANGED)
    }

    /** The parts joined must have the CRC sent; the packet is then kept at /1024//80, as a small one. */
    private fun crcStep(body: ByteArray): TapResponse {
        val crc = (ConverterMapping.entries["integer_uint32"]!!.decode(body) as Number).toLong() and 0xFFFFFFFFL
        val joined = ByteArrayOutputStream().apply { parts.values.forEach { write(it) } }.toByteArray()
        // The last part comes zero-padded: the packet's own length (U2 after sendTime) cuts it
        val packet = joined.copyOf(TapStreamReader(joined).apply { readU4() }.readU2().toInt())
        parts.clear()
        if (CRC.fromBytes(packet) and 0xFFFFFFFFL != crc) return reply(BAD_REQUEST)
        store[SINGLE_PACKET] = packet
        return reply(CHANGED)
    }

    /** Serves [handle] on 127.0.0.1 ([port] 0: any free one; the Wi-Fi protocol uses 2000); returns the port. */
    fun serveTcp(port: Int = 0): Int {
        val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", port)) }
        servers += server
        thread(isDaemon = true, name = "tap-stand-in-${server.localPort}") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: IOException) { break }
                clients += client
                thread(isDaemon = true) { serve(client) }
            }
        }
        return server.localPort
    }

    private fun serve(client: Socket) {
        val buffer = ByteArray(1240) // the read size of SocketConnectionHandler; one read is one frame
        try {
            client.use {
                while (true) {
                    // Each read is taken as one whole frame. TCP keeps no message boundaries, so a
                    // frame split over two reads is handled as two frames.
                    val n = it.getInputStream().read(buffer)
                    if (n <= 0) break
                    Thread.sleep(answerDelayMillis)
                    it.getOutputStream().apply { write(handle(buffer.copyOf(n))); flush() }
                }
            }
        } catch (e: IOException) {
            // client gone
        } finally {
            clients -= client
        }
    }

    /** Stops serving TCP and drops the clients. */
    override fun close() {
        servers.forEach { it.close() }
        clients.forEach { it.close() }
        servers.clear()
    }

    private fun reply(code: UInt, data: ByteArray = ByteArray(0)) = TapResponse().apply {
        codeRet = code
        this.data = data
    }

    private fun encode(response: TapResponse) = TapStreamWriter().apply { writeTapResponse(response) }.toBytes()

    private fun statusWord(sw: Int) = byteArrayOf((sw shr 8).toByte(), sw.toByte())

    private fun pathText(p: TapRequest.Path) =
        listOf(p.objectId, p.objectInstanceId, p.resourceId).joinToString("/", "/") { if (it == 0xFFFFu) "" else it.toString() }

    private companion object {
        const val LOCK = "/1024//6"
        const val SINGLE_PACKET = "/1024//80"
        val CONTENT = 0x45u
        val CHANGED = 0x44u
        val BAD_REQUEST = 0x80u
        val UNAUTHORIZED = 0x81u
        val NOT_FOUND = 0x84u
        val NOT_IMPLEMENTED = 0xA1u
    }
}
