package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.body.rawUInt
import java.io.IOException
import kotlin.reflect.KClass

/**
 * Looks up the constant of a [RawValuable] enum by its raw value.
 */
object EnumHelper {
    /**
     * Every constant of kClass must implement RawValuable, or the cast throws. The first constant
     * with a matching value wins, and no match gives an IOException.
     */
    @Throws(IOException::class)
    fun <T : Any> fromRawValue(rawValue: UInt, kClass: KClass<T>): T =
        kClass.java.enumConstants.firstOrNull { (it as RawValuable).rawUInt() == rawValue }
            ?: throw IOException("No ${kClass.java.simpleName} with raw value $rawValue")
}
