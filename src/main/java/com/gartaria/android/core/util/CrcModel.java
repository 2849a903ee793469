package com.gartaria.android.core.util;

/**
 * Parameters and running register of a CRC in the Rocksoft model, read and updated by
 * {@link com.gartaria.android.core.algo.crc.CRC}.
 */
public class CrcModel {
    /** Width of the CRC in bits. */
    public int width;
    /** Polynomial, without its top bit. */
    public long poly;
    /** Initial register value. */
    public long init;
    /** Reflect each input byte. */
    public boolean refin;
    /** Reflect the final register. */
    public boolean refot;
    /** Value XORed onto the final register. */
    public long xorot;
    /** Running register. */
    public long reg;
}
