/*
 * Holds one packet's header fields, payload, padding and checksum as mutable unsigned values, with
 * a text dump and a field-by-field comparison. The nested PacketType maps the message-type code to
 * a named case. An object comes either from the empty constructor, with fields then set one by
 * one, or from the full constructor. Because messageType and data are lateinit, toString and
 * equals must not run until both are set.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.getHexstr
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

class SinglePacket() {
  var sendTime: UInt = 0u
  var packetLength: UInt = 0u
  var packetId: UInt = 0u
  var configVersion: UInt = 0u
  /**
   * There is no default value, so reading it before assignment throws
   * UninitializedPropertyAccessException.
   */
  lateinit var messageType: PacketType
  var encryption: Boolean = false
  var ack: Boolean = false
  var senderId: UInt = 0u
  var salt: UInt = 0u
  var logTime: UInt = 0u
  var dataSize: UInt = 0u
  /**
   * This follows the same lateinit rule as messageType, while padding may stay null.
   */
  lateinit var data: ByteArray
  var padding: ByteArray? = null
  var crc: UInt = 0u

  /**
   * Runs the empty primary constructor and then assigns every field. Only messageType and data
   * must be passed, and the rest default to zero, false or null.
   */
  constructor(
    sendTime: UInt = 0u,
    packetLength: UInt = 0u,
    packetId: UInt = 0u,
    configVersion: UInt = 0u,
    messageType: PacketType,
    encryption: Boolean = false,
    ack: Boolean = false,
    senderId: UInt = 0u,
    salt: UInt = 0u,
    logTime: UInt = 0u,
    dataSize: UInt = 0u,
    data: ByteArray,
    padding: ByteArray? = null,
    crc: UInt = 0u
  ) : this() {
    this.sendTime = sendTime
    this.packetLength = packetLength
    this.packetId = packetId
    this.configVersion = configVersion
    this.messageType = messageType
    this.encryption = encryption
    this.ack = ack
    this.senderId = senderId
    this.salt = salt
    this.logTime = logTime
    this.dataSize = dataSize
    this.data = data
    this.padding = padding
    this.crc = crc
  }

  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("SinglePacket[")
    sb.append("sendTime: ${sendTime}")
    sb.append("packetLength: ${packetLength}")
    sb.append("packetId: ${packetId}")
    sb.append("configVersion: ${configVersion}")
    // Prints the numeric code rather than the case name, so COMMAND shows as 2.
    sb.append("messageType: ${messageType.rawValue}")
    sb.append("encryption: ${encryption}")
    sb.append("ack: ${ack}")
    sb.append("senderId: ${senderId}")
    sb.append("salt: ${salt}")
    sb.append("logTime: ${logTime}")
    sb.append("dataSize: ${dataSize}")
    sb.append("data: ${getHexstr(data)}")
    // A null padding prints as the text null without calling getHexstr.
    sb.append("padding: ${padding?.let { getHexstr(it) }}")
    sb.append("crc: ${crc}")
    sb.append("]")
    return sb.toString()
  }

  /**
   * Overloads Any.equals rather than overriding it, so == and hash-based collections still compare
   * by identity. This version compares every field, and compares arrays by content.
   */
  fun equals(rhs: SinglePacket): Boolean {
    if (this.sendTime != rhs.sendTime) return false
    if (this.packetLength != rhs.packetLength) return false
    if (this.packetId != rhs.packetId) return false
    if (this.configVersion != rhs.configVersion) return false
    if (this.messageType != rhs.messageType) return false
    if (this.encryption != rhs.encryption) return false
    if (this.ack != rhs.ack) return false
    if (this.senderId != rhs.senderId) return false
    if (this.salt != rhs.salt) return false
    if (this.logTime != rhs.logTime) return false
    if (this.dataSize != rhs.dataSize) return false
    if (!this.data.contentEquals(rhs.data)) return false
    // The nullable contentEquals returns true when both paddings are null and false when only one
    // is.
    if (!this.padding.contentEquals(rhs.padding)) return false
    if (this.crc != rhs.crc) return false
    return true
  }

  /**
   * Each case carries its numeric code, which asRawValue returns and from maps back to the case.
   */
  @ExperimentalUnsignedTypes
  enum class PacketType(var rawValue: UInt) : RawValuable {
      MASK(0x7u),
      DATA_LOG(0x1u),
      COMMAND(0x2u),
      CODE_EXEC(0x3u),
      CONF_UPDATE(0x4u),
      SECURITY_TOKEN(0x5u),
      TARGET_FW_UPDATE(0x6u);

      override fun asRawValue(): UInt {
          return this.rawValue
      }
      companion object {
          /**
           * Narrows with toUInt, which keeps the low 32 bits, so 0x1_0000_0002L is looked up as
           * 2u.
           */
          @Throws(IOException::class)
          fun from(rawValue: Long): PacketType {
              return from(rawValue.toUInt())
          }
          @Throws(IOException::class)
          fun from(rawValue: UInt): PacketType {
              return EnumHelper.fromRawValue(rawValue, PacketType::class)
          }
      }
  }

  companion object {

  }
}
