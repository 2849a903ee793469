/*
 * Groups the raw codes used to build these frames: two method codes and a default class code. Each
 * enum can be looked up from its number through its companion from functions.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

open class TapApduRequest {
  @ExperimentalUnsignedTypes enum class MethodType (var rawValue: UInt): RawValuable {
      GET(202u),
      PUT_OR_POST(218u),; companion object {
          @Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: UInt): MethodType  {
              // The Long overload narrows with toUInt, which keeps only the low 32 bits, and then
              // calls the UInt lookup. Both overloads declare IOException.
              return EnumHelper.fromRawValue(rawValue = rawValue, MethodType::class) as MethodType; }@Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: Long): MethodType  {
              return from(rawValue = rawValue.toUInt()); } }

      /**
       * Returns the number given to the constructor, which is the value the from lookup is given.
       */
      @ExperimentalUnsignedTypes override fun asRawValue(): UInt {
    return this.rawValue; } }

  @ExperimentalUnsignedTypes enum class Default (var rawValue: UInt): RawValuable {
      CLA(162u),; companion object {
          @Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: UInt): Default  {
              return EnumHelper.fromRawValue(rawValue = rawValue, Default::class) as Default; }@Throws(IOException::class) @ExperimentalUnsignedTypes fun from(rawValue: Long): Default  {
              return from(rawValue = rawValue.toUInt()); } }

      @ExperimentalUnsignedTypes override fun asRawValue(): UInt {
    return this.rawValue; } }

  override fun toString(): String {
    return "TapApduRequest[]"
  }

  /**
   * The class has no fields to compare, so this overload returns true for any two instances.
   */
  fun equals(rhs: TapApduRequest): Boolean {
    return true
  }

  companion object {}
}
