/*
 * Holds a three-part major, minor and patch number, with each part defaulting to 0. It compares
 * two versions part by part and defines no toString of its own.
 */
package com.gartaria.android.device.device.impl.model

class TapVersion() {
  var major: UInt = 0u
  var minor: UInt = 0u
  var patch: UInt = 0u

  constructor(major: UInt = 0u, minor: UInt = 0u, patch: UInt = 0u) : this() {
    this.major = major
    this.minor = minor
    this.patch = patch
  }

  fun equals(rhs: TapVersion): Boolean {
    if (this.major != rhs.major) return false
    if (this.minor != rhs.minor) return false
    if (this.patch != rhs.patch) return false
    return true
  }

  companion object {

  }
}
