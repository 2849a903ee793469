/*
 * Describes a Modbus access by address, slave, object type, length and VariableFormat, which
 * ModbusWriteOptions extends with a payload. ObjectType maps raw unsigned codes to constants
 * through EnumHelper, and toString prints the raw codes of objectType and format.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

class ModbusOptions {
    var address: UInt = 0u
    var slave: UInt = 0u
    lateinit var objectType: ObjectType
    var length: UInt = 0u
    @OptIn(kotlin.ExperimentalUnsignedTypes::class) lateinit var format: VariableFormat

    constructor()

    constructor(
        address: UInt = 0u,
        slave: UInt = 0u,
        objectType: ObjectType,
        length: UInt = 0u,
        format: VariableFormat
    ) {
        this.address = address
        this.slave = slave
        this.objectType = objectType
        this.length = length
        this.format = format
    }

    /**
     * asRawValue exposes rawValue through RawValuable, so code written against that interface
     * reads 0u to 4u from these constants.
     */
    @ExperimentalUnsignedTypes enum class ObjectType(var rawValue: UInt): RawValuable {
        DEFAULT(0u),
        COIL(1u),
        DISCRET_INPUT(2u),
        HOLDING_REGISTER(3u),
        INPUT_REGISTER(4u);

        override fun asRawValue(): UInt {
            return rawValue
        }

        companion object {
            /**
             * Lookup is left to EnumHelper; the IOException declaration makes Java callers handle
             * it.
             */
            @Throws(IOException::class)
            fun from(rawValue: UInt): ObjectType =
                    EnumHelper.fromRawValue<ObjectType>(rawValue, ObjectType::class)
            /**
             * toUInt keeps only the low 32 bits, so 4294967299L becomes 3u and resolves to
             * HOLDING_REGISTER, while -1L becomes 4294967295u.
             */
            @Throws(IOException::class)
            fun from(rawValue: Long): ObjectType =
                    from(rawValue.toUInt())

        }
    }

    override fun toString(): String {
        var ret: String = ""
        ret += "ModbusOptions["
        ret += "address: " + address.toString()
        ret += "slave: " + slave.toString()
        ret += "objectType: " + objectType.rawValue.toString()
        ret += "length: " + length.toString()
        ret += "format: " + format.rawValue.toString()
        ret += "]"
        return ret
    }

    /**
     * Compares every field, objectType by enum identity, and runs only with a ModbusOptions-typed
     * argument.
     */
    fun equals(rhs: ModbusOptions): Boolean {
        return address == rhs.address &&
                slave == rhs.slave &&
                objectType == rhs.objectType &&
                length == rhs.length &&
                format == rhs.format
    }

    companion object
}
