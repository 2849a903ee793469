package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.converter.body.StringConverter
import com.gartaria.android.device.device
import com.gartaria.android.device.api.client.response.DeviceResponseError
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.impl.converter.InterfaceLockConverter
import com.gartaria.android.device.device.impl.converter.TapVersionConverter
import com.gartaria.android.device.device.impl.model.InterfaceLock
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.scram.InvalidServerKeyError
import com.gartaria.android.device.device.impl.scram.ScramAuth
import com.gartaria.stubs.TapDeviceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS

/** Login and logout per the interface lock, SCRAM and the encrypted session, over TCP. */
@RunWith(RobolectricTestRunner::class)
class AuthAndEncryptionTest {
    private val standIn = TapDeviceStandIn(mapOf("admin" to "s3cret"))
    private lateinit var device: GartaRiaDevice

    @Before
    fun connect() {
        // Encoded with StringConverter, the converter that reads it back as "SN-42" in the
        // encrypted tests.
        standIn["/3//2"] = StringConverter.instance().encode("SN-42")
        device = standIn.device().apply { connect() }
    }

    @After
    fun close() = standIn.close()

    private fun lock(lock: InterfaceLock) {
        standIn["/1024//6"] = InterfaceLockConverter.instance().encode(lock)
    }

    @Test
    fun plainLoginThenLogout() {
        assertEquals(AuthState("anonymous", AuthState.State.LOGGED_OUT), device.authState)
        val heard = CopyOnWriteArrayList<AuthState?>()
        // The listener is checked right after login, so it has heard exactly that one state
        // change.
        device.addAuthStateListener { heard += it }
        val state = device.login("admin", "s3cret").execute().get(5, SECONDS)
        assertEquals(AuthState("admin", AuthState.State.LOGGED_IN), state)
        assertEquals(state, device.authState)
        assertEquals("admin", standIn.loggedInUser)
        assertEquals(listOf(state), heard)
        device.logout().execute().get(5, SECONDS)
        assertEquals(AuthState("anonymous", AuthState.State.LOGGED_OUT), device.authState)
        assertNull(standIn.loggedInUser)
        assertFalse(LoginCredential("admin", "s3cret").toString().contains("s3cret")) // printed or logged, it hides the password
    }

    @Test
    fun hashedLoginAndWrongPassword() {
        lock(InterfaceLock(hashPassword = true))
        assertThrows(ExecutionException::class.java) { device.login("admin", "wrong").execute().get(5, SECONDS) }
        assertFalse(device.authState.isLoggedIn)
        assertNull(standIn.loggedInUser)
        // The stand-in only accepts the 16-byte hash under this lock: a plain login would fail.
        device.login("admin", "s3cret").execute().get(5, SECONDS)
        assertEquals("admin", standIn.loggedInUser)
    }

    @Test
    fun scramSessionKeyThenEncryptedCalls() {
        // SCRAM with a wrong password fails in login itself, not through a future.
        assertThrows(InvalidServerKeyError::class.java) {
            ScramAuth(device).login(ScramAuth.Credentials("admin", "wrong"))
        }
        val scram = ScramAuth(device)
        scram.login(ScramAuth.Credentials("admin", "s3cret"))
        // The SCRAM session key is set before encryption is enabled; the next test shows that
        // enabling encryption without one asks the device for a key.
        device.setSessionKey(scram.sessionKey!!)
        device.enableEncryption(true)
        assertEquals("SN-42", device.service.device.getSerialNumber().execute().body())
        device.service.target.putFirmwareVersion(TapVersion(1u, 2u, 3u)).execute().successful()
        // Read straight from /1027//6 in the store, so the firmware version written over the
        // encrypted channel arrived intact.
        val stored = TapVersionConverter.instance().decode(standIn["/1027//6"]!!)
        assertTrue(stored.equals(TapVersion(1u, 2u, 3u)))
        // Only the encrypted channel needs the stand-in's key: without it the same call fails.
        standIn.sessionKey = null
        assertThrows(DeviceResponseError::class.java) { device.service.device.getSerialNumber().execute().successful() }
    }

    @Test
    fun noSessionKeyInitializesOneAndScramLockEncryptsLogin() {
        device.enableEncryption(true)
        // No key had been set, so enabling encryption made one with the device.
        assertNotNull(standIn.sessionKey) // asked the device for one
        assertEquals("SN-42", device.service.device.getSerialNumber().execute().body())

        device.enableEncryption(false)
        // Encryption is off again before a login under the SCRAM lock; the asserts after it show
        // that this login turns encryption back on.
        lock(InterfaceLock(scramActivated = true))
        val state = device.login("admin", "s3cret").execute().get(5, SECONDS)
        assertTrue(state.isLoggedIn)
        assertTrue(device.isEncryptionEnabled)
        // The serial still reads as "SN-42" through the session that login set up.
        assertEquals("SN-42", device.service.device.getSerialNumber().execute().body())
    }
}
