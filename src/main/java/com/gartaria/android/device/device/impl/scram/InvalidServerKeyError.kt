package com.gartaria.android.device.device.impl.scram

import com.gartaria.android.core.hexstr

/**
 * Thrown by a SCRAM login when the proof the device returns is not the server proof computed
 * locally, so the device does not know the password.
 */
class InvalidServerKeyError(expected: ByteArray, received: ByteArray?) :
    Error("Invalid server proof: expected ${expected.hexstr}, received ${received?.hexstr}")
