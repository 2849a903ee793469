package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.SinglePacket
import java.io.IOException

/**
 * Packet layout: 21-byte header, dataSize bytes of data, padding, then a 4-byte CRC.
 */
class SinglePacketConverter : StreamConverter<SinglePacket>, BodyConverter<SinglePacket> {

    override fun encode(model: SinglePacket, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU4(model.sendTime)
        stream.writeU2(model.packetLength)
        stream.writeU2(model.packetId)
        stream.writeU4(model.configVersion)
        // Message type takes the high 4 bits of the flags byte, followed by 2 unused bits,
        // encryption and ack.
        stream.writeBitsInt(model.messageType!!.rawValue, 4)
        stream.forwardBits(2)
        stream.writeBoolean(model.encryption)
        stream.writeBoolean(model.ack)
        stream.writeU1(model.senderId)
        stream.writeU2(model.salt)
        stream.writeU4(model.logTime)
        stream.writeU2(model.dataSize)
        // Throws if data is null; dataSize is written separately, so it has to match data's length
        // for decode to find the later fields.
        stream.writeBytes(model.data!!)
        stream.writeFunction(
            "padding", alignToByte = null,
            funcCall = model.padding,
            parameters = (4 - ((model.dataSize.toLong() + 10) % 4)) % 4
        )
        // Appended last so the 4-byte CRC covers everything written before it; decode reads it
        // back without checking it.
        stream.appendCRC(4)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): SinglePacket {
        var _result = SinglePacket()
        run {
            val valueObject = stream.readU4()
            _result.sendTime = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU2()
            _result.packetLength = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU2()
            _result.packetId = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU4()
            _result.configVersion = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readBitsInt(4)
            _result.messageType = SinglePacket.PacketType.from(valueObject.toUInt())
            valueObject
        }
        run {
            stream.forwardBits(2)
        }
        run {
            val valueObject = stream.readBoolean()
            _result.encryption = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readBoolean()
            _result.ack = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU1()
            _result.senderId = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU2()
            _result.salt = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU4()
            _result.logTime = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU2()
            _result.dataSize = valueObject
            valueObject
        }
        run {
            // The data length comes from the dataSize just read, so dataSize must be decoded
            // first.
            val valueObject = stream.readBytes(_result.dataSize.toLong())
            _result.data = valueObject
            valueObject
        }
        run {
            // Uses the same padding formula as encode so the CRC is read at the right offset.
            val valueObject = stream.readBytes((4 - ((_result.dataSize.toLong() + 10) % 4)) % 4)
            _result.padding = valueObject
            valueObject
        }
        run {
            val valueObject = stream.readU4()
            _result.crc = valueObject
            valueObject
        }
        return _result
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): SinglePacket =
        decode(com.gartaria.android.core.kaitai.TapStreamReader(rawBodyData))

    override fun encode(model: SinglePacket): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: SinglePacketConverter? = null
        fun instance(): SinglePacketConverter = run {
            if (_instance == null) {
                _instance = SinglePacketConverter()
            }
            _instance!!
        }
    }
}
