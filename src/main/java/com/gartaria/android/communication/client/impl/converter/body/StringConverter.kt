package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter

/**
 * A string as its UTF-8 bytes; read up to the first zero byte, if any.
 */
class StringConverter : BodyConverter<String> {
    override fun encode(model: String): ByteArray = model.toByteArray(Charsets.UTF_8)

    override fun decode(rawBodyData: ByteArray): String =
        String(rawBodyData, Charsets.UTF_8).substringBefore('\u0000')

    companion object {
        private val shared = StringConverter()
        fun instance(): StringConverter = shared
    }
}
