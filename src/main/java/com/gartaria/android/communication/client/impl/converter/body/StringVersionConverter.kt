/*
 * Converts a "major.minor.patch" string to and from the TapVersion layout, using writeTapVersion
 * to encode and readTapVersion to decode; instance() returns one shared converter.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.frame.readTapVersion
import com.gartaria.android.device.device.impl.frame.writeTapVersion
import com.gartaria.android.device.device.impl.model.TapVersion

/**
 * A version "major.minor.patch" laid out as a TapVersion.
 */
class StringVersionConverter : BodyConverter<String> {
    override fun encode(model: String): ByteArray {
        val (major, minor, patch) = model.split(".").map { it.toUInt() }
        return TapStreamWriter().writeTapVersion(TapVersion(major, minor, patch)).toBytes()
    }

    override fun decode(rawBodyData: ByteArray): String =
        TapStreamReader(rawBodyData).readTapVersion().run { "$major.$minor.$patch" }

    companion object {
        private val shared = StringVersionConverter()
        fun instance(): StringVersionConverter = shared
    }
}
