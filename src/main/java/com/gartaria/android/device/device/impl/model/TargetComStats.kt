/*
 * Counts failed and successful target communications as two unsigned totals, with a text dump and
 * a comparison of both counts.
 */
package com.gartaria.android.device.device.impl.model

class TargetComStats() {
  var nbFailCom: UInt = 0u
  var nbSuccessfulCom: UInt = 0u

  constructor(nbFailCom: UInt = 0u, nbSuccessfulCom: UInt = 0u) : this() {
    this.nbFailCom = nbFailCom
    this.nbSuccessfulCom = nbSuccessfulCom
  }

  /**
   * Labels are appended with no separator, so 1 failure and 5 successes prints
   * TargetComStats[nbFailCom: 1nbSuccessfulCom: 5].
   */
  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("TargetComStats[")
    sb.append("nbFailCom: ${nbFailCom}")
    sb.append("nbSuccessfulCom: ${nbSuccessfulCom}")
    sb.append("]")
    return sb.toString()
  }

  fun equals(rhs: TargetComStats): Boolean {
    if (this.nbFailCom != rhs.nbFailCom) return false
    if (this.nbSuccessfulCom != rhs.nbSuccessfulCom) return false
    return true
  }

  companion object {

  }
}
