package com.gartaria.android.device.device.impl.singlepacket

/**
 * Progress of a single-packet upload: [sent] of [total] parts written; [done] once the whole
 * packet is on the device (after the CRC step for a packet sent in parts).
 */
data class SinglePacketProgress(val sent: Int, val total: Int, val done: Boolean)
