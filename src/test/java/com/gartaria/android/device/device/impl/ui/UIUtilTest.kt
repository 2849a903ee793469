package com.gartaria.android.device.device.impl.ui

import android.net.wifi.WifiConfiguration
import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocolFactory
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory.MqttRelayInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UIUtilTest {
    /** Each protocol and factory described for the screen; null and unknown ones give "". */
    @Test
    fun describesProtocolsAndFactories() {
        val context = RuntimeEnvironment.getApplication()
        val socket = SocketProtocolFactory.createFromIp("127.0.0.1", 2001)
        val ble = BLEProtocolFactory("00:11:22:AA:BB:CC")
        val mqtt = MQTTRelayProtocolFactory(MqttRelayInfo().apply {
            brokerUrl = "127.0.0.1"; port = "1883"; clientId = "SN-1"; netKey = "net-key"
        })
        // The SSID is set in Android's quoted form, and the protocol description must show it
        // without the quotes.
        val wifi = WIFIProtocolFactory(WifiConfiguration().apply { SSID = "\"GartaRia-1\"" }, "127.0.0.1")

        assertEquals("127.0.0.1:2001", UIUtil.protocolToDescription(socket.create(context)))
        assertEquals("@00:11:22:AA:BB:CC", UIUtil.protocolToDescription(ble.create(context)))
        assertEquals("tcp://127.0.0.1:1883", UIUtil.protocolToDescription(mqtt.create(context)))
        assertEquals("SSID: GartaRia-1", UIUtil.protocolToDescription(wifi.create(context)))
        assertEquals("", UIUtil.protocolToDescription(null))

        assertEquals("tcp://127.0.0.1:2001", UIUtil.protocolFactoryToDescription(socket))
        assertEquals("00:11:22:AA:BB:CC", UIUtil.protocolFactoryToDescription(ble))
        assertEquals("127.0.0.1", UIUtil.protocolFactoryToDescription(mqtt))
        assertEquals("", UIUtil.protocolFactoryToDescription(wifi))
    }
}
