package com.gartaria.android.device.device.impl.task

import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.scram.ScramAuth
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * Logs a user in on its own thread, the way the interface lock asks: SCRAM (whose session key
 * then turns encryption on), a 16-byte password hash, or the plain password. The device's auth
 * state becomes logged in under that user.
 */
class LoginAuthTask(
    private val device: GartaRiaDevice,
    private val username: String,
    private val password: String
) {
    /**
     * The task starts on a new thread at once. get() on the returned Future blocks and rethrows a
     * login failure as ExecutionException.
     */
    fun execute(): Future<AuthState> = FutureTask {
        val gartaria = device.service.gartaria
        val lock = gartaria.lock.get()
        if (lock.scramActivated) {
            val scram = ScramAuth(device)
            scram.login(ScramAuth.Credentials(username, password))
            // The session key is set before encryption is enabled, so it is in place when
            // encryption turns on.
            device.setSessionKey(scram.sessionKey)
            device.enableEncryption(true)
        } else if (lock.hashPassword) {
            val hash = KeoComCrypto.GartaRia_Session_Password_Hash(password)
            // get() waits for the device's reply before the auth state is touched.
            gartaria.loginWithHash(LoginCredentialHashed(username, hash)).get()
        } else {
            gartaria.login(LoginCredential(username, password)).get()
        }
        // Reached only when no step above threw; a failure leaves the previous auth state in
        // place.
        device.authState = AuthState(username, AuthState.State.LOGGED_IN)
        device.authState
    }.also { Thread(it).start() }
}
