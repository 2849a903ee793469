package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.device.api.client.response.Response
import java.io.IOException

/**
 * Decodes the device's answer: an APDU response (data, then a 2-byte status word, 0x9000 on
 * success) whose data is a TapResponse (codeRet, then the body). Any other status word fails.
 */
class ResponseConverter {
    @Throws(IOException::class)
    fun decode(bytes: ByteArray): Response<Any> {
        val stream = TapStreamReader(bytes)
        // The input needs at least 2 bytes: everything before the last two is data, and the last
        // two are the status word.
        val apdu = ApduResponse(stream.readBytes(bytes.size - 2L), stream.readU2())
        if (apdu.status != 0x9000u) {
            throw IOException("APDU status word is 0x" + apdu.status.toString(16))
        }
        val tapResponse = TapStreamReader(apdu.data).readTapResponse()
        // codeRet is a U1, and toByte keeps its bits, so values above 127 come out negative.
        return Response(tapResponse.codeRet.toByte(), tapResponse.data)
    }
}
