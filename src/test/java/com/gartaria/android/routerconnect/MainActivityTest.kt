package com.gartaria.android.routerconnect

import android.content.ClipboardManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.gartaria.stubs.IsoDepStandIn
import com.gartaria.stubs.NfcTapStandIn
import com.gartaria.stubs.TapDeviceStandIn
import com.gartaria.stubs.WifiAccessPointStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult

/**
 * Router Connect launched from its manifest, a tap on the Tap device stand-in over the NFC
 * stand-in, the Wi-Fi access point stand-in joined. Prints what the screen shows at each step, so it
 * is also the README's command that starts the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IsoDepStandIn::class, WifiAccessPointStandIn::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After fun unplug() { IsoDepStandIn.device = null }

    /** Feedback, SSID and key as shown, once the background work (if any) has ended, bounded to 30 s. */
    private fun MainActivity.screen(step: String): List<String> {
        // Background results are posted to the main looper, so each pass idles it and then checks
        // the loading view. If the view is not GONE, it sleeps 20 ms so worker threads can
        // progress. After 30 s the views are read anyway, with no failure.
        val end = System.currentTimeMillis() + 30_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (findViewById<View>(R.id.loading)!!.visibility == View.GONE) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return listOf(R.id.feedback, R.id.ssid, R.id.key).map { findViewById<TextView>(it)!!.text.toString() }
            .also { println("[$step] feedback='${it[0]}' ssid='${it[1]}' key='${it[2]}'") }
    }

    @Test
    fun tapShowsSsidAndKeyJoinsCopiesCancelsAndReportsAnError() {
        val wifi = app.getSystemService(WifiManager::class.java)!!
        // A scan result for Home-Net puts that network in range, so the join after the tap can
        // find it.
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("Home-Net", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412)))
        val tap = TapDeviceStandIn().apply { this["/1024//25"] = "Home-Net".toByteArray(); this["/1024//16"] = "s3cret-key".toByteArray() }
        IsoDepStandIn.device = tap

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // This checks that the manifest's launcher entry resolves to MainActivity, not only that
        // the class can be built.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        assertEquals(listOf("Tap a GartaRia device", "", ""), activity.screen("launched"))

        controller.newIntent(NfcTapStandIn.wifi("Home-Net"))
        assertEquals(listOf("Connected to Home-Net", "Home-Net", "s3cret-key"), activity.screen("tapped"))
        // WifiManager reports the SSID wrapped in quotes.
        assertEquals("\"Home-Net\"", wifi.connectionInfo.ssid)

        activity.findViewById<View>(R.id.key)!!.performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("s3cret-key", clip.getItemAt(0).text.toString().also { println("[key clicked] clipboard='$it'") })

        activity.findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(listOf("Tap a GartaRia device", "", ""), activity.screen("cancelled"))

        // With both resources gone, a GET on either one gets 4.04. The tap then ends in an error
        // line, and the SSID and key fields stay blank.
        tap.store.remove("/1024//25")
        tap.store.remove("/1024//16")
        controller.newIntent(NfcTapStandIn.wifi("Home-Net"))
        val error = activity.screen("tapped a device without Wi-Fi settings")
        assertTrue(error[0], error[0].startsWith("Error: "))
        assertEquals(listOf("", ""), error.drop(1))
    }
}
