/*
 * Wraps a single State value, whose cases name the numeric codes 0 to 4. toString prints the code
 * and equals compares the case.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

class SinglePacketStoreInfo() {
  /**
   * With no default, toString and equals throw until a state is assigned.
   */
  lateinit var state: State

  constructor(state: State) : this() {
    this.state = state
  }

  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("SinglePacketStoreInfo[")
    sb.append("state: ${state.rawValue}")
    sb.append("]")
    return sb.toString()
  }

  fun equals(rhs: SinglePacketStoreInfo): Boolean {
    if (this.state != rhs.state) return false
    return true
  }

  /**
   * Codes run from 0 to 4 in declaration order. asRawValue returns a case's code, and from turns a
   * code back into a case.
   */
  @ExperimentalUnsignedTypes
  enum class State(var rawValue: UInt) : RawValuable {
      UNAVAILABLE(0x0u),
      EMPTY(0x1u),
      USED(0x2u),
      FULL(0x3u),
      ERROR(0x4u);

      override fun asRawValue(): UInt {
          return this.rawValue
      }
      companion object {
          /**
           * The Long overload keeps only the low 32 bits, so 0x1_0000_0003L resolves as 3u.
           */
          @Throws(IOException::class)
          fun from(rawValue: Long): State {
              return from(rawValue.toUInt())
          }
          @Throws(IOException::class)
          fun from(rawValue: UInt): State {
              return EnumHelper.fromRawValue(rawValue, State::class)
          }
      }
  }

  companion object {

  }
}
