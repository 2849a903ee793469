/*
 * Pairs response bytes with an unsigned status that defaults to zero when only data is given, and
 * compares both by content and value.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.getHexstr

open class ApduResponse {
  lateinit var data: ByteArray
  var status: UInt = 0u

  /**
   * Leaves data unset, so toString and equals throw until it is assigned.
   */
  constructor(

  ) {
  }

  constructor (
    data: ByteArray,
    status: UInt = 0u) {
    this.data = data
    this.status = status
  }

  override fun toString(): String {
    return "ApduResponse[data: ${this.data.getHexstr()}status: ${status}]"
  }

  fun equals(rhs: ApduResponse): Boolean {
    return this.data.contentEquals(rhs.data) && this.status == rhs.status
  }

  companion object {}
}
