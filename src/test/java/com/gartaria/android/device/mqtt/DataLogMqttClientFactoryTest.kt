/*
 * Builds a DataLog MQTT client from settings served by a tap device, then connects it to a local
 * TestBroker. It checks the client's login and a publish on the DATALOG topic. It then removes one
 * setting and expects creation to fail with an MqttException wrapping the device error.
 */
package com.gartaria.android.device.mqtt

import com.gartaria.android.device.TestBroker
import com.gartaria.android.device.api.client.response.DeviceResponseError
import com.gartaria.android.device.device
import com.gartaria.stubs.TapDeviceStandIn
import org.eclipse.paho.client.mqttv3.MqttException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class DataLogMqttClientFactoryTest {
    /** A client built from the device's cloud settings publishes on GARTARIA_CLOUD/<serial>/DATALOG. */
    @Test
    fun publishesOnDataLogTopic(): Unit = TestBroker().use { broker ->
        val standIn = TapDeviceStandIn()
        mapOf("/3//2" to "SN-1", "/1024//12" to "127.0.0.1", "/1024//61" to "${broker.port}", "/1024//29" to "cloud-pw")
            .forEach { (path, v) -> standIn[path] = v.toByteArray() }
        // Connected before create, which reads the broker host, port and password from the device.
        val device = standIn.device().apply { connect() }
        val client = DataLogMqttClientFactory.create(device)
        val (cloud, logs) = broker.cloud("GARTARIA_CLOUD/SN-1/DATALOG")
        client.connect()
        // The client's login is the serial twice, then the /1024//29 value as password.
        assertEquals(listOf("SN-1", "SN-1", "cloud-pw"), broker.logins.last())
        client.publish("temperature=21".toByteArray())
        assertEquals("temperature=21", logs.poll(10, SECONDS))
        client.disconnect()
        cloud.disconnect()

        // A setting the device does not hold fails the creation, wrapped in an MqttException.
        standIn.store.remove("/1024//29")
        // Without /1024//29 the device read fails, and create must rethrow it as an MqttException.
        val error = assertThrows(MqttException::class.java) { DataLogMqttClientFactory.create(device) }
        assertTrue(error.cause is DeviceResponseError)
        standIn.close()
    }
}
