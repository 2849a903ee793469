package com.gartaria.android.device.api.device

import com.gartaria.android.device.api.client.GartaRiaClientInterface
import com.gartaria.android.device.api.protocol.ComProtocol
import com.gartaria.android.device.api.protocol.HostProtocol
import com.gartaria.android.device.device.impl.task.LoginAuthTask
import com.gartaria.android.device.device.impl.task.LogoutAuthTask

/**
 * A GartaRia device: its client and protocols, its typed services, the connection and the login.
 */
interface IGartaRiaDevice : IComProtocolHolder {
    val client: GartaRiaClientInterface

    val isConnected: Boolean

    fun connect()

    fun disconnect()

    /**
     * Every protocol the device holds; getCurrentProtocol() returns the one in use, or null.
     */
    fun getComProtocols(): Collection<ComProtocol>

    /** Makes the protocol of this type, added before, the current one. */
    fun useComProtocol(protocol: HostProtocol)

    /** The service of the given definition interface. */
    fun <ServiceType> service(clazz: Class<ServiceType>): ServiceType

    /**
     * Returns the login as a LoginAuthTask rather than a result; logout() does the same with a
     * LogoutAuthTask.
     */
    fun login(username: String, password: String): LoginAuthTask

    fun logout(): LogoutAuthTask
}
