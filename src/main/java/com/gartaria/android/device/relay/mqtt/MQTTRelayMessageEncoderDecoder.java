package com.gartaria.android.device.relay.mqtt;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.KeoComCrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Payload format of the MQTT relay: a device frame travels as the ASCII text of its hex digits
 * (e.g. "A2CA0000..."), both for the cloud's commands and for the device's answers. Also derives
 * the relay's secret topic segment from the client id and the network key.
 */
public class MQTTRelayMessageEncoderDecoder {

  /** Upper-case hex of HMAC-SHA256(key = netKey, data = clientId), both as UTF-8 bytes. */
  public static String computeSubTopicKey(String clientId, String netKey) {
    try {
      return Helper.ByteArrayToHexString(KeoComCrypto.HmacSHA256(
          clientId.getBytes(StandardCharsets.UTF_8), netKey.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      // Rethrown unchecked, so the topic builder's constructor need not declare a checked
      // exception.
      throw new IllegalStateException("HmacSHA256 is not available", e);
    }
  }

  /** Frame to MQTT payload. */
  public byte[] encode(byte[] frame) {
    // Two ASCII characters per frame byte, so the payload is twice the frame length.
    return Helper.ByteArrayToHexString(frame).getBytes(StandardCharsets.US_ASCII);
  }

  /** MQTT payload to frame. */
  public byte[] decode(byte[] payload) {
    String hex = new String(payload, StandardCharsets.US_ASCII);
    // Two hex digits per byte, "A2CA" giving {0xA2, 0xCA}; an odd trailing digit is ignored, and
    // an empty payload gives an empty frame.
    byte[] frame = new byte[hex.length() / 2];
    for (int i = 0; i < frame.length; i++) {
      // Either letter case parses; a non-hex pair throws NumberFormatException.
      frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return frame;
  }
}
