/*
 * Decode runs readLoginCredential over a TapStreamReader on the body. Encode runs
 * writeLoginCredential on a fresh TapStreamWriter, so the body bytes are exactly what that write
 * function emits.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readLoginCredential
import com.gartaria.android.device.device.impl.frame.writeLoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredential

/** LoginCredential body, laid out by readLoginCredential/writeLoginCredential. */
class LoginCredentialConverter : FrameConverter<LoginCredential>(TapStreamReader::readLoginCredential, TapStreamWriter::writeLoginCredential) {
    /**
     * Callers take the shared converter from instance() rather than constructing one.
     */
    companion object : SharedInstance<LoginCredentialConverter>(::LoginCredentialConverter)
}
