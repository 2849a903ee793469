package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.device.api.client.EncryptionAlgo
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128-CBC with a zero IV and no padding of its own: the encrypted frame's padding already
 * fills whole 16-byte blocks. The key is the 16-byte session key.
 */
class AesCBC128Converter : EncryptionAlgo {
    private var key: ByteArray? = null

    override fun setKey(key: ByteArray?) {
        this.key = key
    }

    override fun encode(data: ByteArray): ByteArray = run(Cipher.ENCRYPT_MODE, data)

    override fun decode(data: ByteArray): ByteArray = run(Cipher.DECRYPT_MODE, data)

    private fun run(mode: Int, data: ByteArray): ByteArray {
        // A new Cipher is made on each call, so encode and decode share no state. The data length
        // must be a multiple of 16, or doFinal throws.
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
        return cipher.doFinal(data)
    }
}
