package com.gartaria.android.core.algo.crc;

import androidx.annotation.NonNull;

import com.gartaria.android.core.util.CrcModel;

import java.nio.ByteBuffer;

/**
 * Static class to process CRC32 on an array of bytes
 */
public final class CRC {
    public static final  int CRC32_STD_POLYNOM = 0x04C11DB7;

    /**
     * Bit X set as a long, e.g. BITMASK(3) = 0x8.
     */
    static long BITMASK(int X) {return (1L << X);}

    /**
     * Reverses the low nBits bits of data. Bits above nBits are kept from the input, e.g.
     * reflect(0x1, 8) = 0x80.
     */
    static long reflect(long data, int nBits)
    {
        long data_reversed = data;
        for (int i = 0; i < nBits; i++) {
            // if bit 0 is set
            if ((data & 1) != 0) {
                // set the (N - 1) - i bit in the result
                data_reversed |= BITMASK((nBits - 1) - i);
            } else {
                // clear the (N - 1) - i bit in the result
                data_reversed &= ~BITMASK((nBits - 1) - i);
            }
            data >>= 1;
        }
        return data_reversed;
    }

    //
    // define the least significant width bits, e.g. widmask(5) = 0x00000001f,
    // the 5 rightmost bits
    //
    static long widmask(CrcModel model) {
        // Width 32 gives ((1<<31)-1)<<1|1 = 0xFFFFFFFF. Shifting in two steps avoids ever
        // computing 1L<<64 for a width of 64.
        return (((((1L) << ((model.width)-1)) -1L) << 1) | 1L);
    }

    // initialize the model
    //
    static void cm_ini(CrcModel model) {
        model.reg = model.init;
    }

    //
    // update the model with the next message unit c
    //
    static void cm_nxt(CrcModel model, int c) {
        int i = 0;
        // pick up the currently most significant bit
        //
        long topbit = BITMASK(model.width - 1);

        // reflect the input from right to left if refin is true
        //
        if (model.refin) {
            c = (int) reflect(c, 8);
        }

        // Java don't have unsigned data type
        // If there has bit shift left operation,
        // 1. shift left first then type conversion.
        // 2. do type conversion to largest data type to store c
        // Here we select to use long type
        //
        model.reg ^= ((long) c << (model.width - 8));

        for (i = 0; i < 8; i++) {
            if ((model.reg & topbit) != 0)
            {
                // Shift binds tighter than XOR, so the register is shifted first and then XORed
                // with the polynomial.
                model.reg = model.reg << 1 ^ model.poly;
            }
            else
            {
                model.reg = model.reg << 1;
            }
            // Masking to width drops the bit shifted out above the top bit.
            model.reg = model.reg & widmask(model);
        }
    }

    //
    // return the message digest, if necessary
    // perform reflection and xorot operation.
    //
    static long cm_crc(CrcModel model)
    {
        if (model.refot) {
            return model.xorot^reflect(model.reg, model.width);
        } else {
            return model.xorot^model.reg;
        }
    }

    public static int CRC32b(byte[] message, int nBytes, int polynomial)
    {
        int i, j = 0;
        // Sets all 32 bits; the same initial value is used in fromBytes.
        int crc = 0xFFFFFFFF;

        if (message == null)
            return 0;

        // invalid Length
        if (nBytes % 4 != 0)
            return 0;

        while (nBytes > 0)
        {
            int module = 0;

            // endianness
            for(i=0; i<4; i++)
            {
                // Little-endian: bytes 01 02 03 04 make the word 0x04030201.
                module = module + (((message[j + i] & 0xFF) << (8 * i)));
            }
            crc = crc32(crc, module,polynomial);

            j += 4;
            nBytes -= 4;
        }
        return (crc );
    }

    /**
     * Calculate CRC
     *
     * @param bytes Integer array to verify. Max size is 16MB
     */
    public static long fromBytes(@NonNull byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int length = bytes.length;
        return fromBytes(buffer,length);
    }

    /**
     * Calculate CRC
     *
     * @param buffer Integer array to verify. The buffer can have many remaining bytes. Max size is 16MB
     * @param length Number of bytes to use in the given buffer. The buffer position must be set accordingly.
     */
    public static long fromBytes(@NonNull ByteBuffer buffer, int length){
        // 0x1000000 bytes is 16MB.
        if(length > 0x1000000) throw new IllegalArgumentException("Buffers larger than 16MB");
        if((length % 4) != 0) throw new IllegalArgumentException("Input size must be a multiple of 4. Length is "+length+" % 4 = "+ (length%4));
        // The int literal -1 widens to the long -1, which has all 64 bits set. Only the low 32
        // bits matter, because the value is cast to int before each step.
        long crc = 0xFFFFFFFF;

        for(int i=0; i< length; i+=4)
        {
            // getInt reads big-endian by default, unlike CRC32b's little-endian order, so the same
            // bytes can give a different CRC.
            int module = buffer.getInt();

            crc = _crc32((int) crc, module, CRC32_STD_POLYNOM);
        }

        // The result is a sign-extended int, so it can be negative and its upper 32 bits are not
        // zero.
        return crc;
    }

    /**
     * Same steps as crc32: MSB-first, with no reflection and no final XOR.
     */
    protected static int _crc32 (int crc, int value, int p)
    {
        crc = crc ^ value;
        for (int i = 0; i < 32; i++)
            if ((crc & 0x80000000) != 0)
            {
                crc = crc << 1;
                crc = crc ^ p;
            }
            else
                crc = crc << 1;

        return(crc);
    }

    public static int crc32 (int crc, int value, int p)
    {
        crc = crc ^ value;
        for (int i = 0; i < 32; i++)
            if ((crc & 0x80000000) != 0)
            {
                crc = crc << 1;
                crc = crc ^ p;
            }
            else
                crc = crc << 1;

        return(crc);
    }

}
