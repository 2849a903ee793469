package com.gartaria.android.device.device.impl.extraconverter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.converter.FrameConverter
import com.gartaria.android.device.device.impl.frame.readUartSettings
import com.gartaria.android.device.device.impl.frame.writeUartSettings
import com.gartaria.android.device.device.impl.model.UartSettings

/**
 * UartSettings as the device stores them: the 8 bytes of the readUartSettings/writeUartSettings
 * layout in reverse order.
 */
class ReversedUartSettingsConverter : FrameConverter<UartSettings>(
    { TapStreamReader(readBytes(8).reversedArray()).readUartSettings() },
    { writeBytes(TapStreamWriter().writeUartSettings(it).toBytes().reversedArray()) })
