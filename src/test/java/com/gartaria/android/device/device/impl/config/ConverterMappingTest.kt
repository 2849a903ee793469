/*
 * Checks each converter that ConverterMapping returns by key against a fixed hex wire form, then
 * checks that decoded models compare by content. The first test maps each key to a value and its
 * expected hex. Every entry must encode to that hex, decode back, and re-encode to the same hex.
 * That way models without a direct equality check are still round-tripped. The helpers bytes and
 * str16 build the byte arrays and hex text that the cases compare against.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.ApduRequest
import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequest
import com.gartaria.android.communication.client.impl.model.TapResponse
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.hexstr
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.*
import com.gartaria.android.device.device.impl.model.UartSettings.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each body converter class of ConverterMapping (one key per class; the enum converters once per
 * width), against the byte layouts (big-endian, bit fields from the MSB).
 */
class ConverterMappingTest {
    /**
     * Parses hex text two digits at a time, so "ABCD" gives the bytes 0xAB and 0xCD; values above
     * 7F wrap to negative bytes through toByte.
     */
    private fun bytes(h: String) = h.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    /**
     * Takes the string's UTF-8 bytes, cut or zero-padded to exactly 16, as hex: "bob" becomes
     * 626F62 followed by 13 zero bytes.
     */
    private fun str16(s: String) = s.toByteArray().copyOf(16).hexstr

    @Test
    fun everyBodyConverterEncodesAndDecodesItsType() {
        val modbus = ModbusOptions(0x0102u, 7u, ModbusOptions.ObjectType.HOLDING_REGISTER, 0x10u, VariableFormat.FLOAT)
        // Shared by MemoryInfo and MemoryWriteInfo. The address and 0x100 take four bytes each,
        // then one byte holds the format. The write form appends the data 0102 to those nine
        // bytes.
        val memory = MemoryInfo(0x08000000u, 0x100u, VariableFormat.UINT16)
        val uart = UartSettings().apply {
            slv = 1u; ofs = true; baudRate = 115200; physicalPort = PhysicalPort.RS485; stopBit = StopBit.TWO
            bitParity = BitParity.EVEN; dataBitsLength = DataBitsLength._8; handshakeDelimiter = HandshakeDelimiter.CR_LF
            handshakeValue = Handshake.RTS; timeout = 100u
        }
        val packet = SinglePacket(0x01020304u, 28u, 5u, 6u, SinglePacket.PacketType.COMMAND, encryption = true,
            senderId = 7u, salt = 8u, logTime = 9u, dataSize = 2u, data = bytes("ABCD"))
        // The encoded packet without its checksum. It starts with 01020304, 001C for 28 and 0005
        // for 5, and ends with the data size 0002 and the two data bytes ABCD.
        val packetHead = "01020304001C00050000000622070008000000090002ABCD"
        // Worked entries: integer -2 is its four-byte two's complement FFFFFFFE. Float 1.5 is the
        // IEEE 754 single 3FC00000. The é of "héllo" takes the two UTF-8 bytes C3A9. IPv4 text
        // packs one byte per octet (192 is C0, 20 is 14). "1.2.258" is one byte each for 1 and 2,
        // then 258 as 0102. The SinglePacket case appends the head's CRC, masked to 32 bits and
        // printed as eight hex digits.
        val cases: Map<String, Pair<Any, String>> = mapOf(
            "HostProtocol" to (HostProtocol.SOCKET to "0004"),
            "Array<HostProtocol>" to (listOf(HostProtocol.BLE, HostProtocol.WIFI) to "00010003"),
            "TargetProtocol" to (TargetProtocol.MODBUS to "03"),
            "MultiResponse" to (MultiResponse(arrayListOf(MultiResponse.ResponseItem(3u, TapResponse().apply { codeRet = 0x45u; data = bytes("0102") }))) to "0003450102"),
            "MultiRequest" to (MultiRequest(arrayListOf(MultiRequest.RequestItem(0u, TapRequest(TapRequest.Header(TapRequest.MethodType.GET,
                TapRequest.Path(3u, 0xFFFFu, 2u)), ByteArray(0)), 0x7Fu))) to "0007010003FFFF00027F"),
            "UartSettings" to (uart to "6431890A00C21101"),
            "integer" to (-2 to "FFFFFFFE"),
            "integer_uint8" to (200 to "000000C8"),
            "float" to (1.5f to "3FC00000"),
            "string" to ("héllo" to "68C3A96C6C6F"),
            "string_ipv4" to ("192.168.1.20" to "C0A80114"),
            "string_macaddress" to ("0A:1B:2C:3D:4E:5F" to "0A1B2C3D4E5F"),
            "string_version" to ("1.2.258" to "01020102"),
            "TapVersion" to (TapVersion(1u, 2u, 0x0304u) to "01020304"),
            "AvailableFunction" to (AvailableFunction(debug = false, dataLog = true) to "01"),
            "ReadWriteRights" to (ReadWriteRights(write = true, read = false) to "02"),
            "InterfaceLock" to (InterfaceLock(scramActivated = true, resourceFactory = true) to "0011"),
            "AclEntries" to (AclEntries(arrayListOf(AclEntry(create = true, read = true), AclEntry(write = true))) to "1102"),
            "DataLogOption" to (DataLogOption(security = true, logOnChange = true, autorun = true) to "0205"),
            "LoraConfig" to (LoraConfig(classA = true, classC = true, singlePacketEnabled = true) to "A8"),
            "SinglePacketStoreInfo" to (SinglePacketStoreInfo(SinglePacketStoreInfo.State.USED) to "00000002"),
            "CrcCheckBody" to (CrcCheckBody(1u, 2u, 3u) to "000000010000000200000003"),
            "TargetComStats" to (TargetComStats(1u, 258u) to "0000000100000102"),
            "LoginCredential" to (LoginCredential("bob", "pw") to str16("bob") + str16("pw")),
            "LoginCredentialHashed" to (LoginCredentialHashed("bob", ByteArray(16) { 0x11 }) to str16("bob") + "11".repeat(16)),
            "ScramLoginParams" to (ScramLoginParams("bob", 0x01020304u) to str16("bob") + "01020304"),
            "ScramLoginResponseBody" to (ScramLoginResponseBody(0x0A0B0C0Du, bytes("01020304"), 4096u) to "0A0B0C0D0102030400001000"),
            "SinglePacketPart" to (SinglePacketPart(1u, 2u, ByteArray(16) { 1 }) to "00010002" + "01".repeat(16)),
            "SinglePacket" to (packet to packetHead + "%08X".format(CRC.fromBytes(bytes(packetHead)) and 0xFFFFFFFFL)),
            "ModbusOptions" to (modbus to "010207C00000001006"),
            "ModbusWriteOptions" to (ModbusWriteOptions(modbus, bytes("AA")) to "010207C00000001006AA"),
            "MemoryInfo" to (memory to "080000000000010001"),
            "MemoryWriteInfo" to (MemoryWriteInfo(memory, bytes("0102")) to "0800000000000100010102"),
        )
        for ((key, case) in cases) {
            val converter = ConverterMapping.require<Any>(key)
            val (value, wire) = case
            assertEquals("encode $key", wire, converter.encode(value).hexstr)
            val back = converter.decode(bytes(wire))
            // Only strings, numbers, enums and lists are compared directly. For example,
            // integer_uint8 must come back from 000000C8 as 200, and the HostProtocol list as an
            // equal list.
            if (value is String || value is Number || value is Enum<*> || value is List<*>) assertEquals("decode $key", value, back)
            // Re-encoding the decoded value shows decode kept every field the encoder writes,
            // whatever equality the model has.
            assertEquals("decode $key", wire, converter.encode(back).hexstr)
        }
        // The integer converters read the width the body has, signed or not
        val narrow = { key: String, h: String -> ConverterMapping.require<Any>(key).decode(bytes(h)) }
        // Decoding follows the body's length: FED4 read as int16 is 65236 - 65536 = -300, while C8
        // read as uint8 stays 200 instead of -56.
        assertEquals(listOf(-300, 200), listOf(narrow("integer_int16", "FED4"), narrow("integer_uint8", "C8")))
    }

    /** Models compare by content: two decodes of the same bytes are equal (arrays, items and headers alike). */
    @Test
    fun decodedModelsCompareByContent() {
        // Encodes once and decodes the same bytes twice, giving two separate instances. Their
        // equality shows equals compares contents, ByteArray fields included, not identity.
        fun <T> twice(key: String, value: T) = ConverterMapping.require<T>(key).let { c -> c.encode(value).let { c.decode(it) to c.decode(it) } }
        val request = TapRequest(TapRequest.Header(TapRequest.MethodType.PUT, TapRequest.Path(3u, 0u, 2u)), bytes("0102"))
        assertTrue(twice("SinglePacket", SinglePacket(messageType = SinglePacket.PacketType.COMMAND, dataSize = 2u, data = bytes("ABCD"))).let { (a, b) -> a.equals(b) })
        assertTrue(twice("SinglePacketPart", SinglePacketPart(1u, 2u, ByteArray(16) { 1 })).let { (a, b) -> a.equals(b) })
        assertTrue(twice("AclEntries", AclEntries(arrayListOf(AclEntry(read = true)))).let { (a, b) -> a.equals(b) })
        assertTrue(twice("MultiRequest", MultiRequest(arrayListOf(MultiRequest.RequestItem(0u, request, 0x44u)))).let { (a, b) -> a.equals(b) })
        assertTrue(twice("MultiResponse", MultiResponse(arrayListOf(MultiResponse.ResponseItem(3u, TapResponse().apply { codeRet = 0x45u; data = bytes("0102") })))).let { (a, b) -> a.equals(b) })
        // The frame goes through writeTapEncryptedFrame and readTapEncryptedFrame directly, and
        // two reads of the same bytes must be equal.
        val frame = writeTapEncryptedFrame(TapStreamWriter(), TapEncryptedFrame(1u, 2u, bytes("0102"))).toBytes()
        assertTrue(readTapEncryptedFrame(TapStreamReader(frame)).equals(readTapEncryptedFrame(TapStreamReader(frame))))
        // A lambda, so each call builds a new request with its own byte array and the comparison
        // is between distinct instances.
        val apdu = { ApduRequest(ApduRequest.Header(0xA2u, 0xDAu, 0u, 0u, 2u), bytes("0102")) }
        assertTrue(apdu().equals(apdu()) && ApduResponse(bytes("45"), 0x9000u).equals(ApduResponse(bytes("45"), 0x9000u)))
    }
}
