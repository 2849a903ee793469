/*
 * Holds one UART serial configuration: slave port, frequency-adapt flag, baud rate, reception
 * timeout and six enum-typed options for port, stop bit, parity, data bits, delimiter and
 * handshake. Each nested enum carries a numeric rawValue, exposes it through
 * RawValuable.asRawValue, and turns a number back into a constant through its companion from().
 * The Long overload of from() narrows its argument to UInt, and the UInt overload hands the lookup
 * to EnumHelper.fromRawValue, which is declared to throw IOException. An instance made with the
 * no-argument constructor must have all six lateinit enum fields assigned before toString or
 * equals runs, since both read every field.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException

/** Runtime class */
@ExperimentalUnsignedTypes open class UartSettings {
    /**
     * UART slave port. 0 = Port A, 1 = Port B
     */
    var slv: UInt = 0u
    /**
     * Adapt MCU speed frequency to handle baudrate\n 0 = No freq adapt,  1 = freq adapt
     */
    var ofs: Boolean = false
    /**
     * Baudrate of the serial communication
     */
    var baudRate: Int = 0
    /**
     * UART Physical Port\n 0 = NONE,  1 = RS232,  3 = USB,  6 = AUTO,  10 = RS485
     */
    lateinit var physicalPort: PhysicalPort
    /**
     * Stop bit\n0 = ONE,  1 = ONE_AND_HALF,  2 = TWO
     */
    lateinit var stopBit: StopBit
    /**
     * Parity bit\n 0 = NONE,  1 = ODD,  2 = EVEN
     */
    lateinit var bitParity: BitParity
    /**
     * Data bits length\n 0 = 7 bits,  1 = 8 bits,  2 = 9 bits
     */
    lateinit var dataBitsLength: DataBitsLength
    /**
     * Number of delimiters received before sending\n 0 = NONE,  1 = CR,  2 = LF,  3 = CR_LF
     */
    lateinit var handshakeDelimiter: HandshakeDelimiter
    /**
     * Handshake mechanism\n 0 = NONE,  1 = RTS,  2 = CTS,  3 = RTS_CTS
     */
    lateinit var handshakeValue: Handshake
    /**
     * Reception timeout in ms
     */
    var timeout: UInt = 0u

    /**
     * Leaves the six lateinit enum fields unset; reading any of them before assignment throws
     * UninitializedPropertyAccessException.
     */
    constructor()

    /**
     * Fills every field in one call and is reachable only from inside UartSettings; the four
     * non-enum parameters default to zero or false.
     */
    private constructor(
        slv: UInt = 0u,
        ofs: Boolean = false,
        baudRate: Int = 0,
        physicalPort: PhysicalPort,
        stopBit: StopBit,
        bitParity: BitParity,
        dataBitsLength: DataBitsLength,
        handshakeDelimiter: HandshakeDelimiter,
        handshakeValue: Handshake,
        timeout: UInt = 0u): this() {
        // The delegation to this() has already run, so these assignments replace the field
        // initialisers' defaults.
        this.slv = slv
        this.ofs = ofs
        this.baudRate = baudRate
        this.physicalPort = physicalPort
        this.stopBit = stopBit
        this.bitParity = bitParity
        this.dataBitsLength = dataBitsLength
        this.handshakeDelimiter = handshakeDelimiter
        this.handshakeValue = handshakeValue
        this.timeout = timeout
    }

    /**
     * @brief Dynamic debug information to string
     */
    override fun toString(): String {
        // Fields are appended in declaration order, with each enum shown by its number rather than
        // its name.
        var builder: StringBuilder = StringBuilder()
        builder.append("UartSettings[")
        builder
        .append("slv: ")
        .append(slv.toString())
        builder
        .append("ofs: ")
        .append(ofs)
        builder
        .append("baudRate: ")
        .append(baudRate)
        // Prints the raw code, so RS485 appears as 10 and USB as 3.
        builder
        .append("physicalPort: ")
        .append(physicalPort.rawValue.toString())
        builder
        .append("stopBit: ")
        .append(stopBit.rawValue.toString())
        builder
        .append("bitParity: ")
        .append(bitParity.rawValue.toString())
        builder
        .append("dataBitsLength: ")
        .append(dataBitsLength.rawValue.toString())
        builder
        .append("handshakeDelimiter: ")
        .append(handshakeDelimiter.rawValue.toString())
        builder
        .append("handshakeValue: ")
        .append(handshakeValue.rawValue.toString())
        builder
        .append("timeout: ")
        .append(timeout.toString())
        builder.append(']')
        return builder.toString()
    }

    /**
     * @brief Equatable fucntion
     * @param rhs Right-hand side object
     */
    fun equals(rhs: UartSettings): Boolean {
        // Overloads rather than overrides equals(Any?), so it runs only when the argument is
        // statically a UartSettings; the == operator and hash-based collections still use the
        // inherited equals. Enum fields compare by constant identity.
        return slv == rhs.slv &&
        ofs == rhs.ofs &&
        baudRate == rhs.baudRate &&
        physicalPort == rhs.physicalPort &&
        stopBit == rhs.stopBit &&
        bitParity == rhs.bitParity &&
        dataBitsLength == rhs.dataBitsLength &&
        handshakeDelimiter == rhs.handshakeDelimiter &&
        handshakeValue == rhs.handshakeValue &&
        timeout == rhs.timeout
    }

    /** Enum 'BitParity' */
    @ExperimentalUnsignedTypes enum class BitParity(var rawValue: UInt): RawValuable {
        /**
         * Raw values match the codes listed on bitParity above.
         */
        NONE(0u), ODD(1u), EVEN(2u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            /**
             * toInt() keeps only the low 32 bits, so 0x1_0000_0001L becomes 1 and yields ODD,
             * while -1L becomes 4294967295u.
             */
            @Throws(IOException::class) fun from(rawValue: Long): BitParity {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): BitParity {
                // Passes the class token so the shared helper can search this enum's constants for
                // the matching raw value.
                return EnumHelper.fromRawValue<BitParity>(rawValue, BitParity::class)
            }
        }
    }

    /** Enum 'Handshake' */
    @ExperimentalUnsignedTypes enum class Handshake(var rawValue: UInt): RawValuable {
        /**
         * RTS_CTS has raw value 3, which combines both lines.
         */
        NONE(0u), RTS(1u), CTS(2u), RTS_CTS(3u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class) fun from(rawValue: Long): Handshake {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): Handshake {
                return EnumHelper.fromRawValue<Handshake>(rawValue, Handshake::class)
            }
        }
    }

    /** Enum 'StopBit' */
    @ExperimentalUnsignedTypes enum class StopBit(var rawValue: UInt): RawValuable {
        /**
         * Raw values are codes, not bit counts: ONE_AND_HALF is 1.
         */
        ONE(0u), ONE_AND_HALF(1u), TWO(2u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class) fun from(rawValue: Long): StopBit {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): StopBit {
                return EnumHelper.fromRawValue<StopBit>(rawValue, StopBit::class)
            }
        }
    }

    /** Enum 'PhysicalPort' */
    @ExperimentalUnsignedTypes enum class PhysicalPort(var rawValue: UInt): RawValuable {
        /**
         * Raw values are sparse, so ordinal and raw value differ: USB has ordinal 2 but raw value
         * 3, and values such as 2 or 4 match no constant.
         */
        NONE(0u), RS232(1u), USB(3u), AUTO(6u), RS485(10u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class) fun from(rawValue: Long): PhysicalPort {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): PhysicalPort {
                return EnumHelper.fromRawValue<PhysicalPort>(rawValue, PhysicalPort::class)
            }
        }
    }

    /** Enum 'HandshakeDelimiter' */
    @ExperimentalUnsignedTypes enum class HandshakeDelimiter(var rawValue: UInt): RawValuable {
        /**
         * Codes follow the list on handshakeDelimiter above, with CR_LF as 3.
         */
        NONE(0u), CR(1u), LF(2u), CR_LF(3u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class) fun from(rawValue: Long): HandshakeDelimiter {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): HandshakeDelimiter {
                return EnumHelper.fromRawValue<HandshakeDelimiter>(rawValue, HandshakeDelimiter::class)
            }
        }
    }

    /** Enum 'DataBitsLength' */
    @ExperimentalUnsignedTypes enum class DataBitsLength(var rawValue: UInt): RawValuable {
        /**
         * Constant names carry the bit count while the raw value is a code: _8 is sent as 1, not
         * 8.
         */
        _7(0u), _8(1u), _9(2u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @Throws(IOException::class) fun from(rawValue: Long): DataBitsLength {
                return from(rawValue.toInt().toUInt())
            }

            @Throws(IOException::class) fun from(rawValue: UInt): DataBitsLength {
                return EnumHelper.fromRawValue<DataBitsLength>(rawValue, DataBitsLength::class)
            }
        }
    }

    /**
     * Declares an empty companion, so UartSettings.Companion exists as a receiver for extension
     * functions.
     */
    companion object {}
}
