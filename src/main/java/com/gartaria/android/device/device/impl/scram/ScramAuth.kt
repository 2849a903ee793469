package com.gartaria.android.device.device.impl.scram

import android.util.Log

import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.kaitai.ByteBufferStreamWriter
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.api.client.response.Response
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody

import java.security.SecureRandom
import java.util.Arrays

class ScramAuth(private val device: GartaRiaDevice) {

    companion object {
        private const val TAG = "ScramAuth"

        private const val COMMUNICATION_KEY_LABEL = "CommunicationKey"
        private const val CLIENT_KEY_LABEL = "ClientKey"
        private const val SERVER_KEY_LABEL = "ServerKey"
        private const val KEY_SIZE =
            16 // number of bytes in computed client and server proofs and session key
        private const val CLIENT_KEY_ITERATION_NUMBER = 2
        private const val SERVER_KEY_ITERATION_NUMBER = 2

        @JvmStatic
        fun computeKeys(
            credentials: Credentials,
            loginBody: ScramLoginResponseBody,
            clientNonce: UInt
        ): Keys {
            // Derivation chain: password hash, then PBKDF2 with the device salt and its iteration
            // count, then two PBKDF2 passes with fixed labels for storedKey and serverKey.
            val hashedPassword = hashPassword(credentials.password)
            val saltedPassword =
                saltedPassword(hashedPassword, loginBody.salt, loginBody.iterationNumber.toInt())
            val storedKey = storedKey(saltedPassword)
            val serverKey = serverKey(saltedPassword)
            val clientProof = clientProof(storedKey, clientNonce, loginBody.serverNonce)
            val serverProof = serverProof(serverKey, clientNonce, loginBody.serverNonce)

            return Keys(
                storedKey,
                serverKey,
                saltedPassword,
                hashedPassword,
                clientProof,
                serverProof
            )
        }

        /**
         * Compute client proof
         */
        @JvmStatic
        fun clientProof(storedKey: ByteArray, clientNonce: UInt, serverNonce: UInt): ByteArray {
            // HMAC-SHA256 yields 32 bytes; only the first KEY_SIZE (16) are kept, so the proof
            // sent to the device is 16 bytes.
            return ByteArrayHelper.truncate(
                computeProof(storedKey, clientNonce, serverNonce),
                KEY_SIZE
            )
        }

        /**
         * Compute server proof. It is compared with the proof
         * returned by the device during login.
         */
        @JvmStatic
        fun serverProof(serverKey: ByteArray, clientNonce: UInt, serverNonce: UInt): ByteArray {
            // Nonces are passed in swapped order compared with clientProof, so the two proofs
            // differ even though both use the same layout; swapping them back would make
            // serverProof equal the client-side layout.
            return ByteArrayHelper.truncate(
                computeProof(serverKey, serverNonce, clientNonce),
                KEY_SIZE
            )
        }

        /**
         * Hash function used in the Scram protocol based on PBKDF2
         */
        @JvmStatic
        fun HASH(input: ByteArray, salt: ByteArray, iteration: Int): ByteArray {
            // The length argument is in bits: KEY_SIZE 16 becomes 128 bits, so every derived key
            // is 16 bytes.
            return KeoComCrypto.PBKDF2WithHmacSHA256(input, salt, iteration, KEY_SIZE * 8)
        }

        @JvmStatic
        fun computeProof(key: ByteArray, nonce1: UInt, nonce2: UInt): ByteArray {
            // Proof input layout is nonce1 (4 bytes), then the key, then nonce2 (4 bytes); the
            // same key is also the HMAC key. With a 16-byte key the input is 24 bytes.
            val writer = ByteBufferStreamWriter()
            writer.writeU4(nonce1)
            writer.writeBytes(key)
            writer.writeU4(nonce2)
            return HMAC(writer.toBytes(), key)
        }

        /**
         * Generate session key
         * @param clientNonce uint32_t client nonce
         * @param serverNonce uint32_t server nonce
         * @param userSalt byte array user salt (from account)
         * @param serverKey array ServerKey
         * @param storedKey array StoredKey
         * @return array session key
         */
        @JvmStatic
        fun computeSessionKey(
            clientNonce: UInt,
            serverNonce: UInt,
            userSalt: ByteArray,
            serverKey: ByteArray,
            storedKey: ByteArray
        ): ByteArray {
            // Session key input is clientNonce, serverKey, userSalt, storedKey, serverNonce in
            // that order; the device must build the same sequence, so reordering breaks the shared
            // key.
            val builder = ByteBufferStreamWriter()
            builder.writeU4(clientNonce)
            builder.writeBytes(serverKey)
            builder.writeBytes(userSalt)
            builder.writeBytes(storedKey)
            builder.writeU4(serverNonce)
            // Keyed with serverKey and truncated from 32 to KEY_SIZE (16) bytes.
            return ByteArrayHelper.truncate(HMAC(builder.toBytes(), serverKey), KEY_SIZE)
        }

        // --- Cryptographic functions --- //
        internal fun HMAC(input: ByteArray, key: ByteArray): ByteArray {
            try {
                return KeoComCrypto.HmacSHA256(input, key)
            } catch (e: Exception) {
                // Checked and unchecked failures are rethrown as Error, so callers catching only
                // Exception will not catch them.
                throw Error("Cannot perform HMAC due to error: " + e.message, e)
            }
        }

        /**
         * Hash of the password string
         */
        internal fun hashPassword(password: String): ByteArray {
            try {
                return KeoComCrypto.GartaRia_Session_Password_Hash(password)
            } catch (e: Exception) {
                throw Error("Cannot hash password due to error: " + e.message, e)
            }
        }

        /**
         * Derive with PBKDF2(K', salt, iterations)
         *
         * @param hashedPassword byte[]
         * @param userSalt       byte[]
         * @return bytes[]
         */
        internal fun saltedPassword(
            hashedPassword: ByteArray,
            userSalt: ByteArray,
            iterations: Int
        ): ByteArray {
            return HASH(hashedPassword, userSalt, iterations)
        }

        /**
         * Derive with PBKDF2(K'', "ClientKey", 2)
         *
         * @param saltedPassword byte[]
         * @return byte[]
         */
        internal fun storedKey(saltedPassword: ByteArray): ByteArray {
            return HASH(saltedPassword, encodeLabel(CLIENT_KEY_LABEL), CLIENT_KEY_ITERATION_NUMBER)
        }

        /**
         * Derive with PBKDF2(K'', "ServerKey", 2)
         *
         * @param saltedPassword byte[]
         * @return byte[]
         */
        internal fun serverKey(saltedPassword: ByteArray): ByteArray {
            return HASH(saltedPassword, encodeLabel(SERVER_KEY_LABEL), SERVER_KEY_ITERATION_NUMBER)
        }

        protected fun encodeLabel(input: String): ByteArray {
            // Uses the platform default charset; the labels are ASCII, so the bytes match the
            // literal text.
            return input.toByteArray()
        }
    }

    var sessionData: SessionData? = null

    var nonceGenerator: NonceGenerator = RandomNonceGenerator()

    /**
     * Get the session key in byte[]
     *
     * @return byte[]
     */
    val sessionKey: ByteArray?
        get() {
            // Throws when no login has completed, or after login stored a null key; it never
            // returns null despite the nullable type.
            if (sessionData?.key == null) {
                throw Error("Session not started")
            }
            return sessionData!!.key
        }

    /**
     * Synchronously login in account
     */
    fun login(params: Credentials) {
        val clientNonce = generateNonce()
        // The client nonce is written to the debug log.
        Log.d(TAG, "clientNonce: $clientNonce")
        // --- Request user salt and server nonce from the device
        val requestParams = ScramLoginParams(
            params.username,
            clientNonce
        )
        val serverResponse: Response<ScramLoginResponseBody> = device.service.scram.login(
            requestParams
        ).execute()
        // body() is used without checking whether the response succeeded.
        var loginBody = serverResponse.body()
        val keys: Keys =
            computeKeys(params, loginBody, clientNonce)
        val serverNonce: UInt = loginBody.serverNonce
        // --- Send the client proof and receive the server proof
        // If the proof received is different from the expected server proof, it means the server doesn't know the password.
        val response : Response<ByteArray> = device.service
            .scram
            .loginProof(
                keys.clientProof
            ).execute()
        var serverProof = response.body()
        // The session is only set after the device's proof matches the locally computed
        // serverProof, which shows the device knows the same password-derived key. On mismatch
        // sessionData keeps its previous value.
        if (!Arrays.equals(keys.serverProof, serverProof)) {
            throw InvalidServerKeyError(keys.serverProof, serverProof)
        }

        // Compute session data
        val sessionKey: ByteArray = computeSessionKey(
            clientNonce,
            serverNonce,
            loginBody.salt,
            keys.serverKey,
            keys.storedKey
        )
        // Replaces any earlier session for this instance.
        sessionData = SessionData(params.username, sessionKey)
    }

    /**
     * Synchronously logout from account
     */
    fun logout() {
        // The success flag is discarded and sessionData is not cleared here, so sessionKey still
        // returns the old key afterwards.
        device.service.gartaria.logout().execute().isSuccessful()
    }

    /**
     * Generate random value of 32 bits
     *
     * @return UInt
     */
    fun generateNonce(): UInt {
        // The generator returns a non-negative Int in the default implementation, so the
        // conversion keeps the value unchanged.
        return nonceGenerator.generate().toUInt()
    }

    class Credentials(
        var username: String,
        var password: String
    )

    inner class SessionData {
        var username: String
        var key: ByteArray?

        internal constructor(username: String, key: ByteArray?) {
            this.username = username
            this.key = key
        }
    }


    interface NonceGenerator {
        /**
         * Generate a nonce
         *
         * @return int
         */
        fun generate(): Int
    }

    class Keys internal constructor(
        var storedKey: ByteArray,
        var serverKey: ByteArray,
        var saltedPassword: ByteArray,
        var hashedPassword: ByteArray,
        var clientProof: ByteArray,
        var serverProof: ByteArray
    )

    class RandomNonceGenerator : NonceGenerator {
        internal var min = 0x00000001
        internal var max = Integer.MAX_VALUE
        private val random = SecureRandom()

        override fun generate(): Int {
            // Maps a double in [0, 1) onto [min, max]; max - min + 1 is 2147483647 as an Int, so
            // results range from 1 to Integer.MAX_VALUE and zero is never produced.
            return min + (random.nextDouble() * (max - min + 1)).toInt()
        }
    }
}
