/*
 * Converts SinglePacket to and from a binary packet made of header fields, then dataSize bytes of
 * data, then padding and a 4-byte CRC. Each header field is written and read in the same order.
 * One byte packs a 4-bit message type, 2 skipped bits and the encryption and ack flags. encode
 * appends the CRC through appendCRC, while decode reads it into crc.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.SinglePacket
import java.io.IOException

class SinglePacketConverter : StreamConverter<SinglePacket>, BodyConverter<SinglePacket> {

    override fun encode(model: SinglePacket, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU4(model.sendTime)
        stream.writeU2(model.packetLength)
        stream.writeU2(model.packetId)
        stream.writeU4(model.configVersion)
        // 4 type bits, 2 skipped bits and two 1-bit flags make up exactly one byte, so senderId
        // starts byte-aligned.
        stream.writeBitsInt(model.messageType.rawValue, 4)
        stream.forwardBits(2)
        stream.writeBoolean(model.encryption)
        stream.writeBoolean(model.ack)
        stream.writeU1(model.senderId)
        stream.writeU2(model.salt)
        stream.writeU4(model.logTime)
        stream.writeU2(model.dataSize)
        // Throws if data is unset; dataSize is written separately, so it has to match data's length
        // for decode to find the later fields.
        stream.writeBytes(model.data)
        // The padding count makes dataSize + 10 + padding a multiple of 4. For dataSize 5:
        // (5+10)%4 = 3, so 4-3 = 1 byte. For dataSize 6: 16%4 = 0, so 4-0 = 4, and the outer %4
        // turns that into 0.
        stream.writeFunction(
            "padding", alignToByte = null,
            funcCall = model.padding,
            parameters = (4 - ((model.dataSize.toLong() + 10) % 4)) % 4
        )
        // decode reads this trailer as a 4-byte unsigned value.
        stream.appendCRC(4)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): SinglePacket {
        val result = SinglePacket()
        result.sendTime = stream.readU4()
        result.packetLength = stream.readU2()
        result.packetId = stream.readU2()
        result.configVersion = stream.readU4()
        result.messageType = SinglePacket.PacketType.from(stream.readBitsInt(4).toUInt())
        stream.forwardBits(2)
        result.encryption = stream.readBoolean()
        result.ack = stream.readBoolean()
        result.senderId = stream.readU1()
        result.salt = stream.readU2()
        result.logTime = stream.readU4()
        result.dataSize = stream.readU2()
        result.data = stream.readBytes(result.dataSize.toLong())
        // Uses the same formula as encode, so crc is read from the exact offset where encode
        // placed it.
        result.padding = stream.readBytes((4 - ((result.dataSize.toLong() + 10) % 4)) % 4)
        result.crc = stream.readU4()
        return result
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): SinglePacket =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: SinglePacket): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Created on the first call to instance() and returned on every later call.
        var _instance: SinglePacketConverter? = null
        fun instance(): SinglePacketConverter = run {
            if (_instance == null) {
                _instance = SinglePacketConverter()
            }
            _instance!!
        }
    }
}
