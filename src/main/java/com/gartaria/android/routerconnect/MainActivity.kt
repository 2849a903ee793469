package com.gartaria.android.routerconnect

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.gartaria.android.communication.protocol.socket.WIFI.WIFIProtocol
import com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory
import com.gartaria.android.routerconnect.lib.AccessPointManager

/**
 * Router Connect's only screen: waits for an NFC tap on a GartaRia device, shows the device's
 * Wi-Fi SSID and key, and joins that network. A click on the key copies it; cancel starts over.
 */
class MainActivity : Activity() {

    private val viewModel = MainViewModel()
    private val eventHandler = EventHandler(this)
    private lateinit var feedbackView: TextView
    private lateinit var ssidView: TextView
    private lateinit var keyView: TextView
    private lateinit var loadingView: ProgressBar
    /** Counts taps and cancels, so work of an earlier tap stays off the screen. */
    private var session = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        feedbackView = findViewById<TextView>(R.id.feedback)!!
        ssidView = findViewById<TextView>(R.id.ssid)!!
        keyView = findViewById<TextView>(R.id.key)!!
        loadingView = findViewById<ProgressBar>(R.id.loading)!!
        keyView.setOnClickListener { eventHandler.copyWepKey(it) }
        findViewById<View>(R.id.cancel)!!.setOnClickListener { eventHandler.onCancel(it) }
        // Resets first, so a launch without a tag shows the waiting state; a tag in the launching
        // intent then takes over.
        onCancel()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** Clears the screen and waits for the next tap. */
    fun onCancel() {
        // Makes every earlier tap's number stale, so that tap's thread has its later results
        // dropped.
        session++
        viewModel.reset()
        viewModel.waitingForNfcTap.value = true
        render()
    }

    /** Handles an NFC tap: an intent that carries a tag. */
    private fun handleIntent(intent: Intent) {
        if (!intent.hasExtra(NfcAdapter.EXTRA_TAG)) return
        // This tap's number; only results that carry the current number reach the screen.
        val tap = ++session
        viewModel.reset()
        viewModel.loading.value = true
        viewModel.feedback.value = getString(R.string.reading_device)
        render()
        // Reading the tag and joining the network both block, so they run off the UI thread; the
        // views change only through showIfCurrent.
        Thread {
            try {
                val device = NFCIntentDeviceFactory(intent, false).create(this)
                val ssid = device.service.gartaria.getWifiSSID().get()
                val key = device.service.gartaria.getWepKey().get()
                showIfCurrent(tap) {
                    viewModel.ssid.value = ssid
                    viewModel.wepKey.value = key
                    viewModel.feedback.value = getString(R.string.joining_network, ssid)
                }
                // The join runs even if a cancel came meanwhile; only its feedback is dropped.
                AccessPointManager.createFromContext(this)
                    .connect(WIFIProtocol.createConfiguration(ssid, WIFIProtocol.SecurityType.WPA, key))
                showIfCurrent(tap) {
                    viewModel.feedback.value = getString(R.string.connected_to, ssid)
                    viewModel.loading.value = false
                }
            } catch (e: Throwable) {
                showIfCurrent(tap) {
                    viewModel.error.value = e
                    viewModel.loading.value = false
                }
            }
        }.start()
    }

    /** On the UI thread, applies a change of that tap's work and shows it, unless a cancel or another tap came since. */
    private fun showIfCurrent(tap: Int, change: () -> Unit) = runOnUiThread {
        // Compared on the UI thread, where taps also raise session, so only the newest tap's
        // results are shown.
        if (tap == session) {
            change()
            render()
        }
    }

    private fun render() {
        val error = viewModel.error.value
        feedbackView.text = when {
            // An error outranks the waiting message and the progress text; a throwable without a
            // message shows its toString.
            error != null -> getString(R.string.error, error.message ?: error.toString())
            viewModel.waitingForNfcTap.value == true -> getString(R.string.waiting_for_tap)
            else -> viewModel.feedback.value
        }
        ssidView.text = viewModel.ssid.value
        keyView.text = viewModel.wepKey.value
        loadingView.visibility = if (viewModel.loading.value == true) View.VISIBLE else View.GONE
    }
}
