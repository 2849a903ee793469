/*
 * Models a request as a header, made of a method code and a three-part object path, plus a payload
 * byte array. Each part of the path defaults to 0xFFFF when omitted. Comparison works downward:
 * TapRequest.equals calls Header.equals, which compares the method by identity and then calls
 * Path.equals, and after that the payload contents are compared.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

open class TapRequest {
  @ExperimentalUnsignedTypes enum class MethodType (var rawValue: UInt): RawValuable {
      GET(1u),
      POST(2u),
      PUT(3u),; companion object {
          @Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: UInt): MethodType  {
              // The Long overload narrows with toUInt, which keeps only the low 32 bits, before
              // the UInt lookup.
              return EnumHelper.fromRawValue(rawValue = rawValue, MethodType::class) as MethodType; }@Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: Long): MethodType  {
              return from(rawValue = rawValue.toUInt()); } }

      @ExperimentalUnsignedTypes override fun asRawValue(): UInt {
    return this.rawValue; } }

  open class Header {
    lateinit var methodType: MethodType
    lateinit var path: Path

    constructor(

    ) {
    }

    constructor(
      methodType: MethodType,
      path: Path
      ) {
      this.methodType = methodType
      this.path = path
    }

    override fun toString(): String {
      // Prints the numeric method code. Path does not override toString, so the path appears as
      // the default object text.
      return "Header[methodType: ${methodType.rawValue}path: ${path.toString()}]"
    }

    fun equals(rhs: Header): Boolean {
      return this.methodType == rhs.methodType && this.path.equals(rhs.path)
    }

    companion object {}
  }

  open class Path (
     var objectId: UInt = 0xFFFFu,
     var objectInstanceId: UInt = 0xFFFFu,
     var resourceId: UInt = 0xFFFFu) {
    /**
     * Compares the three ids by value. This overload does not override Any.equals, so == still
     * compares paths by identity.
     */
    fun equals(rhs: Path): Boolean {
      return objectId == rhs.objectId && objectInstanceId == rhs.objectInstanceId && resourceId == rhs.resourceId
    }

    companion object {}
  }

  lateinit var header: Header
  lateinit var payload: ByteArray

  /**
   * The no-argument form leaves header and payload unset, and both must be assigned before equals
   * is called.
   */
  constructor(

  ) {
  }


  constructor(
    header: Header,
    payload: ByteArray) {
    this.header = header
    this.payload = payload
  }

  fun equals(rhs: TapRequest): Boolean {
    return this.header.equals(rhs.header) && this.payload.contentEquals(rhs.payload)
  }

  companion object {}
}
