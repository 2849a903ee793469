package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduRequest
import com.gartaria.android.communication.client.impl.model.TapApduRequest
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.fromCommand
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.request.Command
import com.gartaria.android.device.api.client.request.MethodType

/**
 * Encodes a command as sent to the device: its TapRequest as the data of an APDU with CLA 0xA2,
 * INS 0xCA for GET or 0xDA for PUT and POST, P1 = P2 = 0 and LC the data length (one byte each).
 */
class RequestConverter {
    /**
     * Example: a GET whose TapRequest is 7 bytes gives A2 CA 00 00 07, then those 7 bytes.
     */
    fun encode(command: Command): ByteArray {
        val data = writeTapRequest(TapStreamWriter(), TapRequest.fromCommand(command)).toBytes()
        // Every method other than GET maps to the PUT_OR_POST instruction.
        val method = if (command.method == MethodType.GET) TapApduRequest.MethodType.GET else TapApduRequest.MethodType.PUT_OR_POST
        // LC is one byte, so the TapRequest must stay within 255 bytes.
        val apdu = ApduRequest(ApduRequest.Header(TapApduRequest.Default.CLA.rawValue, method.rawValue, 0u, 0u, data.size.toUInt()), data)
        val stream = TapStreamWriter()
        apdu.header.run { listOf(cla, ins, p1, p2, lc) }.forEach { stream.writeU1(it) }
        stream.writeBytes(apdu.data)
        return stream.toBytes()
    }
}
