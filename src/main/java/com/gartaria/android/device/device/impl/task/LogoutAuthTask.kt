package com.gartaria.android.device.device.impl.task

import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.impl.GartaRiaDevice
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * Logs the current user out on its own thread; the device's auth state becomes the anonymous
 * logged-out one.
 */
class LogoutAuthTask(private val device: GartaRiaDevice) {
    fun execute(): Future<AuthState> = FutureTask {
        // Blocks until the device replies to logout. If this throws, the auth state keeps its old
        // value and the Future fails.
        device.service.gartaria.logout().get()
        device.authState = AuthState("anonymous", AuthState.State.LOGGED_OUT)
        device.authState
    }.also { Thread(it).start() }
}
