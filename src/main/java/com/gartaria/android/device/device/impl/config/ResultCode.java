package com.gartaria.android.device.device.impl.config;

/**
 * Result codes carried in one byte. The top three bits give the class and the low five bits the
 * detail, as in CoAP, so 0x45 reads as 2.05 and 0x84 as 4.04.
 */
public class ResultCode {
  // Success
  public static byte GARTARIA_200_NO_ERROR = (byte) 0x00;

  /**
   * Created is 0x41, which is class 2 (010) with detail 1 (00001), so it reads as 2.01.
   */
  public static byte GARTARIA_201_CREATED = (byte) 0x41;
  public static byte GARTARIA_202_DELETED = (byte) 0x42;
  public static byte GARTARIA_204_CHANGED = (byte) 0x44;
  public static byte GARTARIA_205_CONTENT = (byte) 0x45;
  public static byte GARTARIA_206_BUSY = (byte) 0x46;

  /**
   * Pending shares class 0 with no-error and differs from it only in the detail bits.
   */
  public static byte GARTARIA_PENDING = (byte) 0x01;

  // Client error
  public static byte GARTARIA_400_BAD_REQUEST = (byte) 0x80;     /* BAD REQUEST */
  public static byte GARTARIA_401_UNAUTHORIZED = (byte) 0x81;    /* UNAUTHORIZED */
  public static byte GARTARIA_404_NOT_FOUND = (byte) 0x84;       /* NOT FOUND */
  public static byte GARTARIA_405_METHOD_NOT_ALLOWED = (byte) 0x85;  /* METHOD NOT ALLOWED */
  public static byte GARTARIA_406_NOT_ACCEPTABLE = (byte) 0x86;     /* NOT ACCEPTABLE */

  // Device error
  public static byte GARTARIA_500_INTERNAL_SERVER_ERROR = (byte) 0xA0;      /* INTERNAL SERVER ERROR */
  public static byte GARTARIA_501_NOT_IMPLEMENTED = (byte) 0xA1;            /* NOT IMPLEMENTED */
  public static byte GARTARIA_503_SERVICE_UNAVAILABLE = (byte) 0xA3;        /* SERVICE UNAVAILABLE */
  public static byte GARTARIA_504_NVM_ERROR = (byte) 0xA4;                  /* NVM ERROR */
  public static byte GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET = (byte) 0xA5;  /* ERROR CONNECTION TO TARGET */
  public static byte GARTARIA_506_TARGET_POWER_FAILURE = (byte) 0xA6;         /* TARGET POWER FAILURE */
  public static byte GARTARIA_507_NVM_FULL = (byte) 0xA7;                    /* NVM FULL */

  // Target protocol error
  public static byte GARTARIA_TARGET_PROTOCOL_BUSY = (byte) 0xB1;        /* TARGET ERROR BUSY */
  public static byte GARTARIA_TARGET_PROTOCOL_ERROR = (byte) 0xB0;       /* TARGET ERROR */
  public static byte GARTARIA_TARGET_PROTOCOL_REAL = (byte) 0xB2;        /* TARGET ERROR REALY BUSY */
  public static byte GARTARIA_TARGET_PROTOCOL_ABORT = (byte) 0xBA;       /* TARGET ERROR ABORT */
  public static byte GARTARIA_TARGET_PROTOCOL_INT = (byte) 0xB9;         /* TARGET ERROR INT */
  public static byte GARTARIA_TARGET_PROTOCOL_PARAM = (byte) 0xB8;       /* TARGET ERROR PARAM */
  public static byte GARTARIA_TARGET_PROTOCOL_LOST_COM = (byte) 0xB7;    /* TARGET ERROR LOST COM */
  public static byte GARTARIA_TARGET_PROTOCOL_COM = (byte) 0xB6;         /* TARGET ERROR COM */
  public static byte GARTARIA_TARGET_PROTOCOL_DATA = (byte) 0xB5;        /* TARGET ERROR DATA */
  public static byte GARTARIA_TARGET_PROTOCOL_FORBIDDEN = (byte) 0xB4;   /* TARGET ERROR FORBIDDEN */
  public static byte GARTARIA_TARGET_PROTOCOL_WRONG_PARAM = (byte) 0xB3; /* TARGET ERROR WRONG_PARAM */
  public static byte GARTARIA_TARGET_PROTOCOL_NOT_IMPLEMENTED = (byte) 0xBB;
}
