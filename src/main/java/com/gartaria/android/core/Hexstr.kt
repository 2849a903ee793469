package com.gartaria.android.core

import com.gartaria.android.core.util.Helper

/**
 * Upper-case hex digits of the bytes, two per byte, e.g. "0AFF". From Java: HexstrKt.getHexstr(bytes).
 */
val ByteArray.hexstr: String
    get() = Helper.ByteArrayToHexString(this)

/** [hexstr] called as a function: bytes.getHexstr(). */
@JvmName("hexstrOf")
fun ByteArray.getHexstr(): String = hexstr

/** [hexstr] called with the bytes as argument: getHexstr(bytes). */
@JvmName("hexstrOfBytes")
fun getHexstr(bytes: ByteArray): String = bytes.hexstr
