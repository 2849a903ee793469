/*
 * Holds no fields, so equals always returns true and toString always gives Types[].
 */
package com.gartaria.android.device.device.impl.model

class Types() {

  fun equals(rhs: Types): Boolean {
    return true
  }

  override fun toString(): String {
    return "Types[]"
  }

  companion object {

  }
}
