package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import java.io.IOException

// Tap frames, big-endian:
// TapRequest: method U1, path objectId U2, objectInstanceId U2, resourceId U2, payload to the end.
// TapResponse: codeRet U1, data to the end.
// TapEncryptedFrame: id U4, len U2, payload (len bytes), zero padding up to a whole number of
// 16-byte blocks for the frame, then the CRC32 of all before as U4.

@Throws(IOException::class)
fun TapStreamReader.readTapRequest(): TapRequest {
    val method = TapRequest.MethodType.from(readU1())
    val path = TapRequest.Path(readU2(), readU2(), readU2())
    // The payload takes every remaining byte, so the stream must hold exactly one request.
    return TapRequest(TapRequest.Header(method, path), readBytes())
}

fun writeTapRequest(stream: TapStreamWriter, model: TapRequest): TapStreamWriter {
    val path = model.header.path
    stream.writeU1(model.header.methodType.rawValue)
    stream.writeU2(path.objectId)
    stream.writeU2(path.objectInstanceId)
    stream.writeU2(path.resourceId)
    stream.writeBytes(model.payload)
    return stream
}

fun TapStreamReader.readTapResponse(): TapResponse {
    val model = TapResponse()
    model.codeRet = readU1()
    model.data = readBytes()
    return model
}

/**
 * The extension above compiles to a static method with the same JVM signature. The distinct
 * JvmName keeps the two from clashing.
 */
@JvmName("readTapResponseOf")
fun readTapResponse(stream: TapStreamReader): TapResponse = stream.readTapResponse()

fun TapStreamWriter.writeTapResponse(model: TapResponse): TapStreamWriter {
    writeU1(model.codeRet)
    writeBytes(model.data)
    return this
}

/** Padding after a payload of len bytes: id, len, payload, padding and CRC fill 16-byte blocks. */
private fun encryptedPaddingSize(len: UInt): Long = ByteArrayHelper.computePadSize(10 + len.toInt(), 16).toLong()

fun readTapEncryptedFrame(stream: TapStreamReader): TapEncryptedFrame {
    val model = TapEncryptedFrame()
    model.id = stream.readU4()
    model.len = stream.readU2()
    // len alone decides how many payload bytes are read, and the padding size follows from it.
    model.payload = stream.readBytes(model.len.toLong())
    // 10 is id (4) + len (2) + CRC (4). Example: len 20 makes 30 bytes, so 2 bytes of padding fill
    // 32.
    model.padding = stream.readBytes(encryptedPaddingSize(model.len))
    // The CRC is read after the padding, matching the order writeTapEncryptedFrame writes.
    model.crc = stream.readU4()
    return model
}

fun writeTapEncryptedFrame(stream: TapStreamWriter, model: TapEncryptedFrame): TapStreamWriter {
    stream.writeU4(model.id)
    stream.writeU2(model.len)
    stream.writeBytes(model.payload)
    // The padding length comes from len, as on the reading side, so both sides agree on the frame
    // size.
    stream.writeFunction("padding", null, model.padding, encryptedPaddingSize(model.len))
    // The CRC comes last because it covers id, len, payload and padding written before it.
    stream.appendCRC(4)
    return stream
}
