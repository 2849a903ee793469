/*
 * Holds one command frame as a header of five unsigned fields plus a data byte array, with hex
 * text output and a field-by-field comparison.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.getHexstr

open class ApduRequest {

  open class Header (
     var cla: UInt = 0u,
     var ins: UInt = 0u,
     var p1: UInt = 0u,
     var p2: UInt = 0u,
     var lc: UInt = 0u) {

    override fun toString(): String {
      return "Header[cla: ${cla}ins: ${ins}p1: ${p1}p2: ${p2}lc: ${lc}]"
    }

    /**
     * This overload takes a Header and does not override Any.equals, so == and hash-based
     * collections still compare headers by identity.
     */
    fun equals(rhs: Header): Boolean {
      return cla == rhs.cla && ins == rhs.ins && p1 == rhs.p1 && p2 == rhs.p2 && lc == rhs.lc
    }

    companion object {}
  }

  lateinit var header: Header
  lateinit var data: ByteArray

  /**
   * Leaves header and data unset, so toString and equals throw until both have been assigned.
   */
  constructor(

  ) {
  }


  constructor(
    header: Header,
    data: ByteArray) {
    this.header = header
    this.data = data
  }

  override fun toString(): String {
    return "ApduRequest[header: ${this.header.toString()}data: ${this.data.getHexstr()}]"
  }

  fun equals(rhs: ApduRequest): Boolean {
    return this.header.equals(rhs.header) && this.data.contentEquals(rhs.data)
  }

  companion object {}
}
