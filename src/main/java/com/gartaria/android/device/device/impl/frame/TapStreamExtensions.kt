/*
 * Encodes and decodes the TAP body models to and from the bit-level TapStreamReader and
 * TapStreamWriter, with one reader extension and one writer extension per model. Each reader
 * creates a fresh model and fills its fields in stream order. The matching writer emits the same
 * fields in the same order and returns itself so calls can chain. Nested bodies reuse each other:
 * MemoryWriteInfo builds on MemoryInfo and ModbusWriteOptions on ModbusOptions. The multi-request
 * and multi-response bodies pass each item to readTapRequest or readTapResponse on a sub-stream
 * bounded by the item's length. A reader and its writer must change together, because field order,
 * bit widths and skipped bits are the only shared description of the layout.
 */
package com.gartaria.android.device.device.impl.frame

import com.gartaria.android.communication.client.impl.converter.readTapRequest
import com.gartaria.android.communication.client.impl.converter.readTapResponse
import com.gartaria.android.communication.client.impl.converter.writeTapRequest
import com.gartaria.android.communication.client.impl.converter.writeTapResponse
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AclEntries
import com.gartaria.android.device.device.impl.model.AclEntry
import com.gartaria.android.device.device.impl.model.AvailableFunction
import com.gartaria.android.device.device.impl.model.CrcCheckBody
import com.gartaria.android.device.device.impl.model.DataLogOption
import com.gartaria.android.device.device.impl.model.InterfaceLock
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.model.LoraConfig
import com.gartaria.android.device.device.impl.model.Lwm2mTlv
import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo
import com.gartaria.android.device.device.impl.model.ModbusOptions
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions
import com.gartaria.android.device.device.impl.model.MultiRequest
import com.gartaria.android.device.device.impl.model.MultiResponse
import com.gartaria.android.device.device.impl.model.ReadWriteRights
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.SinglePacketPart
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.model.TargetComStats
import com.gartaria.android.device.device.impl.model.Types
import com.gartaria.android.device.device.impl.model.UartSettings
import com.gartaria.android.device.device.impl.model.VariableFormat
import java.io.IOException

/**
 * Types carries no encoded fields: nothing is read here and writeTypes writes nothing, so the pair
 * consumes and produces zero bytes.
 */
fun TapStreamReader.readTypes(): Types {
    return Types()
}
/**
 * Layout as read: three skipped bits, then create, delete, execute, write and read. Counting one
 * bit per flag, this fills a single byte, which writeAclEntry mirrors bit for bit.
 */
fun TapStreamReader.readAclEntry(): AclEntry {
    val model = AclEntry()
    forwardBits(3)
    model.create = readBoolean()
    model.delete = readBoolean()
    model.execute = readBoolean()
    model.write = readBoolean()
    model.read = readBoolean()
    return model
}
/**
 * Fixed layout of 4 + 4 + 1 bytes. The format byte is mapped through VariableFormat.from, so how
 * an unknown raw byte is handled is decided there.
 */
@Throws(IOException::class)
fun TapStreamReader.readMemoryInfo(): MemoryInfo {
    val model = MemoryInfo()
    model.address = readU4() 
    model.length = readU4() 
    model.format = VariableFormat.from(readU1()) 
    return model
}
/**
 * Reuses readMemoryInfo for the 9-byte header, then reads data with no length argument.
 * writeMemoryWriteInfo adds no length prefix either, so no field in this body records the
 * payload's length.
 */
@Throws(IOException::class)
fun TapStreamReader.readMemoryWriteInfo(): MemoryWriteInfo {
    val model = MemoryWriteInfo()
    model.info = readMemoryInfo() 
    model.data = readBytes() 
    return model
}
/**
 * Six skipped bits, then write and read, making one byte when each flag takes a bit.
 */
fun TapStreamReader.readReadWriteRights(): ReadWriteRights {
    val model = ReadWriteRights()
    forwardBits(6)
    model.write = readBoolean()
    model.read = readBoolean()
    return model
}
/**
 * Two bit groups: six skipped bits, security and qos; then five skipped bits, logOnChange,
 * rollingMode and autorun. Reordering these reads without doing the same in writeDataLogOption
 * shifts every later flag.
 */
fun TapStreamReader.readDataLogOption(): DataLogOption {
    val model = DataLogOption()
    forwardBits(6)
    model.security = readBoolean()
    model.qos = readBoolean()
    forwardBits(5)
    model.logOnChange = readBoolean()
    model.rollingMode = readBoolean()
    model.autorun = readBoolean()
    return model
}
/**
 * After the slv byte come 3 skipped bits, ofs and a 20-bit baudRate, which is 24 bits when ofs is
 * one bit. Then come 4 skipped bits and the enums at 4 + 2 + 4 + 2 + 4 + 4 bits, another 24 bits,
 * before the one-byte timeout. A baud rate above 1048575 (2^20 - 1) does not fit the 20-bit field,
 * and the writer passes it to writeBitsInt as it is.
 */
@Throws(IOException::class)
fun TapStreamReader.readUartSettings(): UartSettings {
    val model = UartSettings()
    model.slv = readU1() 
    forwardBits(3)
    model.ofs = readBoolean()
    model.baudRate = readBitsInt(20).toInt() 
    forwardBits(4)
    model.physicalPort = UartSettings.PhysicalPort.from(readBitsInt(4).toUInt()) 
    model.stopBit = UartSettings.StopBit.from(readBitsInt(2).toUInt()) 
    model.bitParity = UartSettings.BitParity.from(readBitsInt(4).toUInt()) 
    model.dataBitsLength = UartSettings.DataBitsLength.from(readBitsInt(2).toUInt()) 
    model.handshakeDelimiter = UartSettings.HandshakeDelimiter.from(readBitsInt(4).toUInt()) 
    model.handshakeValue = UartSettings.Handshake.from(readBitsInt(4).toUInt()) 
    model.timeout = readU1() 
    return model
}
/**
 * Four bytes: major and minor take one byte each, and patch takes two.
 */
fun TapStreamReader.readTapVersion(): TapVersion {
    val model = TapVersion()
    model.major = readU1() 
    model.minor = readU1() 
    model.patch = readU2() 
    return model
}
/**
 * Reads an 8-bit header (2 + 1 + 2 + 3 bits), a one-byte identifier, the two-byte len, and then
 * value with no length argument. len is stored but does not size value, and writeLwm2mTlv writes
 * len from the model rather than from value.size, so callers must keep the two in step.
 */
fun TapStreamReader.readLwm2mTlv(): Lwm2mTlv {
    val model = Lwm2mTlv()
    model.identifierType = readBitsInt(2).toInt() 
    model.identifierLength = readBoolean()
    model.lengthType = readBitsInt(2).toInt() 
    model.other = readBitsInt(3).toInt() 
    model.identifier = readBytes(1) 
    model.len = readU2() 
    model.value = readBytes() 
    return model
}
/**
 * Skips 8 and then 3 bits, 11 in all, before the five flags, giving 16 bits when each flag is one
 * bit.
 */
fun TapStreamReader.readInterfaceLock(): InterfaceLock {
    val model = InterfaceLock()
    forwardBits(8)
    forwardBits(3)
    model.scramActivated = readBoolean()
    model.hashPassword = readBoolean()
    model.factoryReset = readBoolean()
    model.resourceLogUid = readBoolean()
    model.resourceFactory = readBoolean()
    return model
}
/**
 * Both strings take a fixed 16-byte slot, matching writeStr(..., 16) on the write side.
 */
fun TapStreamReader.readLoginCredential(): LoginCredential {
    val model = LoginCredential()
    model.username = readStr(16) 
    model.password = readStr(16) 
    return model
}
/**
 * The username is a 16-byte string and the password is 16 raw bytes. writeLoginCredentialHashed
 * writes password as given, so it must hold exactly 16 bytes for the reader to stay aligned.
 */
fun TapStreamReader.readLoginCredentialHashed(): LoginCredentialHashed {
    val model = LoginCredentialHashed()
    model.username = readStr(16) 
    model.password = readBytes(16) 
    return model
}
/**
 * A 16-byte username followed by a four-byte client nonce, 20 bytes in all.
 */
fun TapStreamReader.readScramLoginParams(): ScramLoginParams {
    val model = ScramLoginParams()
    model.username = readStr(16) 
    model.clientNonce = readU4() 
    return model
}
/**
 * salt is read as exactly 4 bytes, but the writer emits salt at whatever size it has, so a salt of
 * any other length shifts iterationNumber on the reader.
 */
fun TapStreamReader.readScramLoginResponseBody(): ScramLoginResponseBody {
    val model = ScramLoginResponseBody()
    model.serverNonce = readU4() 
    model.salt = readBytes(4) 
    model.iterationNumber = readU4() 
    return model
}
/**
 * Two four-byte counters, failures first and then successes.
 */
fun TapStreamReader.readTargetComStats(): TargetComStats {
    val model = TargetComStats()
    model.nbFailCom = readU4() 
    model.nbSuccessfulCom = readU4() 
    return model
}
/**
 * Six skipped bits, then debug and dataLog.
 */
fun TapStreamReader.readAvailableFunction(): AvailableFunction {
    val model = AvailableFunction()
    forwardBits(6)
    model.debug = readBoolean()
    model.dataLog = readBoolean()
    return model
}
/**
 * Reads items back to back until isEof, so an empty stream yields an empty request list.
 */
@Throws(IOException::class)
fun TapStreamReader.readMultiRequest(): MultiRequest {
    val model = MultiRequest()
    while (!isEof()) {
        model.requests.add(readMultiRequestRequestItem())
    }
    return model
}
/**
 * The nested request is decoded by readTapRequest from a sub-stream of requestLen bytes, so the
 * inner decoder sees only those bytes. expectedCodeRet is then read from this stream. On the write
 * side, writeMultiRequestRequestItem measures the length itself.
 */
@Throws(IOException::class)
fun TapStreamReader.readMultiRequestRequestItem(): MultiRequest.RequestItem {
    val model = MultiRequest.RequestItem()
    model.requestLen = readU2() 
    model.request = this.subStream(model.requestLen.toLong()).readTapRequest() 
    model.expectedCodeRet = readU1() 
    return model
}
/**
 * Uses the same end-of-stream loop as readMultiRequest; response items carry no trailing code
 * byte.
 */
fun TapStreamReader.readMultiResponse(): MultiResponse {
    val model = MultiResponse()
    while (!isEof()) {
        model.responses.add(readMultiResponseResponseItem())
    }
    return model
}
/**
 * The response is decoded from a sub-stream of responseLen bytes. The writer emits responseLen
 * from the model unchanged, so it must equal the encoded response's size for a round trip to work.
 */
fun TapStreamReader.readMultiResponseResponseItem(): MultiResponse.ResponseItem {
    val model = MultiResponse.ResponseItem()
    model.responseLen = readU2() 
    model.response = this.subStream(model.responseLen.toLong()).readTapResponse() 
    return model
}
/**
 * Three four-byte fields: address, size and crc.
 */
fun TapStreamReader.readCrcCheckBody(): CrcCheckBody {
    val model = CrcCheckBody()
    model.address = readU4() 
    model.size = readU4() 
    model.crc = readU4() 
    return model
}
/**
 * The header fields come first. messageType (4 bits), two skipped bits, encryption and ack
 * together make one byte. data is sized by dataSize, not by packetLength, which is only stored.
 */
@Throws(IOException::class)
fun TapStreamReader.readSinglePacket(): SinglePacket {
    val model = SinglePacket()
    model.sendTime = readU4() 
    model.packetLength = readU2() 
    model.packetId = readU2() 
    model.configVersion = readU4() 
    model.messageType = SinglePacket.PacketType.from(readBitsInt(4).toUInt()) 
    forwardBits(2)
    model.encryption = readBoolean()
    model.ack = readBoolean()
    model.senderId = readU1() 
    model.salt = readU2() 
    model.logTime = readU4() 
    model.dataSize = readU2() 
    model.data = readBytes(model.dataSize.toLong()) 
    // padding up to the next 4-byte boundary
    val alignment = 4L
    // Example: dataSize 5 gives (5 + 10) % 4 = 3, and 4 - 3 = 1 byte of padding. dataSize 6 gives
    // 16 % 4 = 0 and 4 - 0 = 4, which the outer % 4 turns into 0, so an already aligned length
    // gets no padding rather than four bytes.
    model.padding = readBytes((alignment - (model.dataSize.toLong() + 10) % alignment) % alignment) 
    model.crc = readU4() 
    return model
}
/**
 * Reads one AclEntry per step until isEof; zero bytes give an empty list.
 */
fun TapStreamReader.readAclEntries(): AclEntries {
    val model = AclEntries()
    while (!isEof()) {
        model.items.add(readAclEntry())
    }
    return model
}
/**
 * Five flags with no skipped bits before them, unlike the other flag bodies in this file.
 */
fun TapStreamReader.readLoraConfig(): LoraConfig {
    val model = LoraConfig()
    model.classA = readBoolean()
    model.classB = readBoolean()
    model.classC = readBoolean()
    model.dataLoggingEnabled = readBoolean()
    model.singlePacketEnabled = readBoolean()
    return model
}
/**
 * len counts 16-byte blocks, so len 3 reads 48 bytes of data. The writer writes data as given, so
 * data.size must equal len * 16.
 */
fun TapStreamReader.readSinglePacketPart(): SinglePacketPart {
    val model = SinglePacketPart()
    model.len = readU2() 
    model.offset = readU2() 
    model.data = readBytes(model.len.toLong() * 16) 
    return model
}
/**
 * A 2-byte address and a 1-byte slave, then objectType in two bits followed by six skipped bits to
 * complete a byte, a four-byte length and a one-byte format.
 */
@Throws(IOException::class)
fun TapStreamReader.readModbusOptions(): ModbusOptions {
    val model = ModbusOptions()
    model.address = readU2() 
    model.slave = readU1() 
    model.objectType = ModbusOptions.ObjectType.from(readBitsInt(2).toUInt()) 
    forwardBits(6)
    model.length = readU4() 
    model.format = VariableFormat.from(readU1()) 
    return model
}
/**
 * The ModbusOptions header, then data with no length field, as in readMemoryWriteInfo.
 */
@Throws(IOException::class)
fun TapStreamReader.readModbusWriteOptions(): ModbusWriteOptions {
    val model = ModbusWriteOptions()
    model.options = readModbusOptions() 
    model.data = readBytes() 
    return model
}
/**
 * Three skipped bytes (24 bits) come before the state byte, whose value is mapped by
 * SinglePacketStoreInfo.State.from.
 */
@Throws(IOException::class)
fun TapStreamReader.readSinglePacketStoreInfo(): SinglePacketStoreInfo {
    val model = SinglePacketStoreInfo()
    forwardBits(24)
    model.state = SinglePacketStoreInfo.State.from(readU1()) 
    return model
}
/**
 * Mirror of readAclEntry: three skipped bits, then the five flags in the same order.
 */
fun TapStreamWriter.writeAclEntry(model: AclEntry ): TapStreamWriter {
    forwardBits(3)
    writeBoolean(model.create)
    writeBoolean(model.delete)
    writeBoolean(model.execute)
    writeBoolean(model.write)
    writeBoolean(model.read)
    return this
}
fun TapStreamWriter.writeMemoryInfo(model: MemoryInfo ): TapStreamWriter {
    writeU4(model.address)
    writeU4(model.length)
    // format must be set before writing; reading it while unset throws.
    writeU1(model.format.rawValue)
    return this
}
fun TapStreamWriter.writeMemoryWriteInfo(model: MemoryWriteInfo ): TapStreamWriter {
    writeMemoryInfo(model.info)
    writeBytes(model.data)
    return this
}
fun TapStreamWriter.writeReadWriteRights(model: ReadWriteRights ): TapStreamWriter {
    forwardBits(6)
    writeBoolean(model.write)
    writeBoolean(model.read)
    return this
}
fun TapStreamWriter.writeDataLogOption(model: DataLogOption ): TapStreamWriter {
    forwardBits(6)
    writeBoolean(model.security)
    writeBoolean(model.qos)
    forwardBits(5)
    writeBoolean(model.logOnChange)
    writeBoolean(model.rollingMode)
    writeBoolean(model.autorun)
    return this
}
/**
 * Each enum is written through its rawValue at the same width readUartSettings reads it with, so
 * the two functions must change together.
 */
fun TapStreamWriter.writeUartSettings(model: UartSettings ): TapStreamWriter {
    writeU1(model.slv)
    forwardBits(3)
    writeBoolean(model.ofs)
    writeBitsInt(model.baudRate.toUInt(), 20)
    forwardBits(4)
    writeBitsInt(model.physicalPort.rawValue, 4)
    writeBitsInt(model.stopBit.rawValue, 2)
    writeBitsInt(model.bitParity.rawValue, 4)
    writeBitsInt(model.dataBitsLength.rawValue, 2)
    writeBitsInt(model.handshakeDelimiter.rawValue, 4)
    writeBitsInt(model.handshakeValue.rawValue, 4)
    writeU1(model.timeout)
    return this
}
fun TapStreamWriter.writeTapVersion(model: TapVersion ): TapStreamWriter {
    writeU1(model.major)
    writeU1(model.minor)
    writeU2(model.patch)
    return this
}
/**
 * identifier is written at its own size while the reader takes exactly one byte, so identifier
 * must be one byte long.
 */
fun TapStreamWriter.writeLwm2mTlv(model: Lwm2mTlv ): TapStreamWriter {
    writeBitsInt(model.identifierType.toUInt(), 2)
    writeBoolean(model.identifierLength)
    writeBitsInt(model.lengthType.toUInt(), 2)
    writeBitsInt(model.other.toUInt(), 3)
    writeBytes(model.identifier)
    writeU2(model.len)
    writeBytes(model.value)
    return this
}
fun TapStreamWriter.writeInterfaceLock(model: InterfaceLock ): TapStreamWriter {
    forwardBits(8)
    forwardBits(3)
    writeBoolean(model.scramActivated)
    writeBoolean(model.hashPassword)
    writeBoolean(model.factoryReset)
    writeBoolean(model.resourceLogUid)
    writeBoolean(model.resourceFactory)
    return this
}
fun TapStreamWriter.writeLoginCredential(model: LoginCredential ): TapStreamWriter {
    writeStr(model.username,16)
    writeStr(model.password,16)
    return this
}
fun TapStreamWriter.writeLoginCredentialHashed(model: LoginCredentialHashed ): TapStreamWriter {
    writeStr(model.username,16)
    writeBytes(model.password)
    return this
}
fun TapStreamWriter.writeScramLoginParams(model: ScramLoginParams ): TapStreamWriter {
    writeStr(model.username,16)
    writeU4(model.clientNonce)
    return this
}
fun TapStreamWriter.writeScramLoginResponseBody(model: ScramLoginResponseBody ): TapStreamWriter {
    writeU4(model.serverNonce)
    writeBytes(model.salt)
    writeU4(model.iterationNumber)
    return this
}
fun TapStreamWriter.writeTargetComStats(model: TargetComStats ): TapStreamWriter {
    writeU4(model.nbFailCom)
    writeU4(model.nbSuccessfulCom)
    return this
}
fun TapStreamWriter.writeAvailableFunction(model: AvailableFunction ): TapStreamWriter {
    forwardBits(6)
    writeBoolean(model.debug)
    writeBoolean(model.dataLog)
    return this
}
fun TapStreamWriter.writeMultiRequest(model: MultiRequest ): TapStreamWriter {
    model.requests.forEach {
        writeMultiRequestRequestItem(it)
    }
    return this
}
/**
 * Overload that lets callers write a request item through a plain write(...) call; it delegates
 * unchanged.
 */
fun TapStreamWriter.write(model: MultiRequest.RequestItem) = writeMultiRequestRequestItem(model)
fun TapStreamWriter.writeMultiRequestRequestItem(model: MultiRequest.RequestItem ): TapStreamWriter {
    // The length written is the encoded request's own, not requestLen: callers build items with 0.
    val request = writeTapRequest(TapStreamWriter(), model.request).toBytes()
    // The size is written as two bytes, so an encoded request longer than 65535 bytes cannot be
    // described by this prefix.
    writeU2(request.size.toUInt())
    writeBytes(request)
    writeU1(model.expectedCodeRet)
    return this
}
fun TapStreamWriter.writeMultiResponse(model: MultiResponse ): TapStreamWriter {
    model.responses.forEach {
        writeMultiResponseResponseItem(it)
    }
    return this
}
/**
 * Same delegation as the request-item overload, for response items.
 */
fun TapStreamWriter.write(model: MultiResponse.ResponseItem) = writeMultiResponseResponseItem(model)
/**
 * Unlike the request item, responseLen is written from the model rather than measured. If it
 * differs from the response's encoded size, the reader's sub-stream gets the wrong size.
 */
fun TapStreamWriter.writeMultiResponseResponseItem(model: MultiResponse.ResponseItem ): TapStreamWriter {
    writeU2(model.responseLen)
    writeTapResponse(model.response)
    return this
}
fun TapStreamWriter.writeCrcCheckBody(model: CrcCheckBody ): TapStreamWriter {
    writeU4(model.address)
    writeU4(model.size)
    writeU4(model.crc)
    return this
}
/**
 * Writes the same field order as readSinglePacket, but model.crc is never written; appendCRC(4) is
 * called in its place.
 */
fun TapStreamWriter.writeSinglePacket(model: SinglePacket ): TapStreamWriter {
    writeU4(model.sendTime)
    writeU2(model.packetLength)
    writeU2(model.packetId)
    writeU4(model.configVersion)
    writeBitsInt(model.messageType.rawValue, 4)
    forwardBits(2)
    writeBoolean(model.encryption)
    writeBoolean(model.ack)
    writeU1(model.senderId)
    writeU2(model.salt)
    writeU4(model.logTime)
    writeU2(model.dataSize)
    writeBytes(model.data)
    // padding up to the next 4-byte boundary
    val alignment = 4L
    // The padding count uses the same formula as the reader, so data plus padding ends on the same
    // boundary on both sides. model.padding is passed to writeFunction together with that count.
    writeFunction("padding", null, model.padding, (alignment - (model.dataSize.toLong() + 10) % alignment) % alignment)
    appendCRC(4)
    return this
}
fun TapStreamWriter.writeAclEntries(model: AclEntries ): TapStreamWriter {
    model.items.forEach {
        writeAclEntry(it)
    }
    return this
}
fun TapStreamWriter.writeLoraConfig(model: LoraConfig ): TapStreamWriter {
    writeBoolean(model.classA)
    writeBoolean(model.classB)
    writeBoolean(model.classC)
    writeBoolean(model.dataLoggingEnabled)
    writeBoolean(model.singlePacketEnabled)
    return this
}
fun TapStreamWriter.writeSinglePacketPart(model: SinglePacketPart ): TapStreamWriter {
    writeU2(model.len)
    writeU2(model.offset)
    writeBytes(model.data)
    return this
}
/**
 * Mirror of readModbusOptions; objectType.rawValue must fit in two bits.
 */
fun TapStreamWriter.writeModbusOptions(model: ModbusOptions ): TapStreamWriter {
    writeU2(model.address)
    writeU1(model.slave)
    writeBitsInt(model.objectType.rawValue, 2)
    forwardBits(6)
    writeU4(model.length)
    writeU1(model.format.rawValue)
    return this
}
fun TapStreamWriter.writeModbusWriteOptions(model: ModbusWriteOptions ): TapStreamWriter {
    writeModbusOptions(model.options)
    writeBytes(model.data)
    return this
}
/**
 * Writes 24 skipped bits before the state byte, matching the reader.
 */
fun TapStreamWriter.writeSinglePacketStoreInfo(model: SinglePacketStoreInfo ): TapStreamWriter {
    forwardBits(24)
    writeU1(model.state.rawValue)
    return this
}
/**
 * Writes nothing, matching readTypes, which reads nothing.
 */
fun TapStreamWriter.writeTypes(model: Types ): TapStreamWriter {
    return this
}
