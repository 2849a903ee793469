/*
 * Describes one piece of a packet's bytes as a length, an offset and the bytes themselves, with a
 * text dump and a comparison of all three values, where data is compared by content.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.getHexstr

class SinglePacketPart() {
  var len: UInt = 0u
  var offset: UInt = 0u
  /**
   * Because this is lateinit, toString and equals throw until data is set, either directly or
   * through the second constructor.
   */
  lateinit var data: ByteArray

  constructor(len: UInt = 0u, offset: UInt = 0u, data: ByteArray) : this() {
    this.len = len
    this.offset = offset
    this.data = data
  }

  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("SinglePacketPart[")
    sb.append("len: ${len}")
    sb.append("offset: ${offset}")
    sb.append("data: ${getHexstr(data)}")
    sb.append("]")
    return sb.toString()
  }

  fun equals(rhs: SinglePacketPart): Boolean {
    if (this.len != rhs.len) return false
    if (this.offset != rhs.offset) return false
    if (!this.data.contentEquals(rhs.data)) return false
    return true
  }

  companion object {

  }
}
