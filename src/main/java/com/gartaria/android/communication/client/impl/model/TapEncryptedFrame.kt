/*
 * Holds one frame as an id, a length, a payload, optional padding and a checksum, set through the
 * constructor with unsigned fields defaulting to zero. len is stored as given and is not checked
 * against the payload size.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.getHexstr

open class TapEncryptedFrame {
  var id: UInt = 0u
  var len: UInt = 0u
  lateinit var payload: ByteArray
  var padding: ByteArray? = null
  var crc: UInt = 0u

  /**
   * Leaves payload unset, so toString and equals throw until it is assigned.
   */
  constructor(

  ) {
  }

  constructor(
    id: UInt = 0u,
    len: UInt = 0u,
    payload: ByteArray,
    padding: ByteArray? = null,
    crc: UInt = 0u
    ) {
    this.id = id
    this.len = len
    this.payload = payload
    this.padding = padding
    this.crc = crc
  }

  override fun toString(): String {
    return "TapEncryptedFrame[id: ${id}len: ${len}payload: ${payload.getHexstr()}padding: ${padding?.getHexstr()}crc: ${crc}]"
  }

  fun equals(rhs: TapEncryptedFrame): Boolean {
    // padding may be null. The nullable contentEquals treats two nulls as equal and treats null
    // against an array as unequal.
    return id == rhs.id && len == rhs.len && payload.contentEquals(rhs.payload) && padding.contentEquals(rhs.padding) && crc == rhs.crc
  }

  companion object {}
}
