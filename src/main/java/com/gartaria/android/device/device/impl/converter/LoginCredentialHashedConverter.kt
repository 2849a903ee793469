/*
 * Converts LoginCredentialHashed bodies. Decode reads the model with readLoginCredentialHashed
 * from a reader over the raw bytes. Encode writes it with writeLoginCredentialHashed to a new
 * writer and returns toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readLoginCredentialHashed
import com.gartaria.android.device.device.impl.frame.writeLoginCredentialHashed
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed

/** LoginCredentialHashed body, laid out by readLoginCredentialHashed/writeLoginCredentialHashed. */
class LoginCredentialHashedConverter : FrameConverter<LoginCredentialHashed>(TapStreamReader::readLoginCredentialHashed, TapStreamWriter::writeLoginCredentialHashed) {
    /**
     * instance() creates the converter on its first call and returns that same one afterwards.
     */
    companion object : SharedInstance<LoginCredentialHashedConverter>(::LoginCredentialHashedConverter)
}
