/*
 * Maps REST-style request keys to LwM2M resource paths and response converter identifiers through
 * one static table. The static initializer fills the public map once, when the class is
 * initialized. getPathConfig then reads it, building its key from the lowercased method name and
 * the path template joined by a single space. Each value pairs the device-side path with a
 * converter id, or with null where the entry names none. Placeholders such as {groupId} stay
 * verbatim in both key and value, so lookups must use the template form and identifiers are
 * substituted afterwards.
 */
package com.gartaria.android.device.device.impl.config;

import com.gartaria.android.device.api.client.request.MethodType;

import java.util.HashMap;

/**
 * All members are static, so the table is reached through the class itself and an instance would
 * add nothing.
 */
public class ApiConfig {
  /**
   * Plain holder for one table value. Both fields are public and mutable, and the map stores the
   * object itself, so changing a returned entry changes what later lookups of the same key return.
   */
  public static class ConfigEntry {
    /**
     * Slash-separated path in object/instance/resource form. Where the key carries no identifier
     * the middle segment is empty, as in '/3//0'; where it does, that segment holds the same brace
     * placeholder the key uses.
     */
    public String lwm2mPath;
    /**
     * Converter name kept as plain text rather than a type. It may be a scalar form such as
     * 'integer_uint16', a type name such as 'TapVersion', or a generic-looking form such as
     * 'Array<HostProtocol>', and it is null for entries that name none.
     */
    public String responseConverterId;

    /**
     * Stores both arguments as given with no checks, so a null path or converter is accepted.
     */
    public ConfigEntry(String lwm2mPath, String responseConverterId) {
      this.lwm2mPath = lwm2mPath;
      this.responseConverterId = responseConverterId;
    }
  }

  /**
   * Keyed by '<method> <template>' in lower case, for example 'get /device/manufacturer'. The
   * field is public and not final, so other code can put, replace or remove entries, and every
   * later lookup sees those changes. A repeated put on one key keeps only the later value.
   */
  public static HashMap<String, ConfigEntry> entries = new HashMap<>();

  static {
    // Keys here and below must stay lower case with exactly one space after the method, because
    // getPathConfig builds its lookup string that way; a key written 'GET /secure-element/config'
    // would never be found.
    entries.put("get /secure-element/config", new ConfigEntry("/1024//70", "Bytes"));
    // Fixed path with no placeholder: a lookup with a method whose name lowercases to 'get' and
    // '/device/manufacturer' returns this entry, giving '/3//0' with converter 'string'.
    entries.put("get /device/manufacturer", new ConfigEntry("/3//0", "string"));
    // Placeholder entry: the key must be looked up with the literal text '{bundleId}'.
    // '/bundle/7/values' finds nothing and returns null, while '/bundle/{bundleId}/values' returns
    // '/1028/{bundleId}/1', still unfilled.
    entries.put("get /bundle/{bundleId}/values", new ConfigEntry("/1028/{bundleId}/1", "Bytes"));
    entries.put("get /scram/initialize", new ConfigEntry("/1024//47", "Bytes"));
    entries.put("get /interface/network-mode", new ConfigEntry("/1024//15", "NetworkMode"));
    entries.put("get /target/core-type", new ConfigEntry("/1027//2", "TargetCoreType"));
    entries.put("get /target/firmware-version", new ConfigEntry("/1027//6", "TapVersion"));
    // Write entries like this one name no converter, so code reading responseConverterId must
    // handle null before using it.
    entries.put("put /variable/{variableId}/bundle/id", new ConfigEntry("/1029/{variableId}/6", null));
    entries.put("get /interface/application-parameters", new ConfigEntry("/1024//36", "Bytes"));
    entries.put("put /interface/wifi/ssid", new ConfigEntry("/1024//25", null));
    // A get and a put on the same template are separate keys that may share one device path with
    // different converters, as with '/1027//2' here and 'TargetCoreType' on the get entry above.
    entries.put("put /target/core-type", new ConfigEntry("/1027//2", null));
    entries.put("put /interface/cloud-gateway-url", new ConfigEntry("/1024//12", null));
    // This key and 'post /interface/login' further down both resolve to '/1024//0' with a null
    // converter, so the table returns equal entries for the two.
    entries.put("post /interface/login-with-hash", new ConfigEntry("/1024//0", null));
    entries.put("get /data-log/packet-count", new ConfigEntry("/1031//10", "integer_uint16"));
    entries.put("get /device/last-error-code", new ConfigEntry("/3//11", "integer_uint32"));
    entries.put("get /interface/app-path", new ConfigEntry("/1024//11", "string"));
    entries.put("put /group/{groupId}/session-lifetime", new ConfigEntry("/1025/{groupId}/4", null));
    entries.put("get /variable/{variableId}/address", new ConfigEntry("/1029/{variableId}/0", "integer_uint32"));
    entries.put("get /target/uart/settings", new ConfigEntry("/1027//21", "UartSettings"));
    entries.put("put /target/firmware-version", new ConfigEntry("/1027//6", null));
    entries.put("get /interface/mqtt/relay/client-id", new ConfigEntry("/3//2", "string"));
    entries.put("get /interface/functions", new ConfigEntry("/1024//20", "AvailableFunction"));
    entries.put("put /target/max-voltage", new ConfigEntry("/1027//9", null));
    entries.put("put /interface/lock", new ConfigEntry("/1024//6", null));
    entries.put("put /interface/wep-key", new ConfigEntry("/1024//16", null));
    entries.put("get /interface/config-format-firmware-version", new ConfigEntry("/1024//18", "integer_uint16"));
    entries.put("get /interface/keep-alive", new ConfigEntry("/1024//4", "integer_uint32"));
    entries.put("get /interface/app-name", new ConfigEntry("/1024//9", "string"));
    entries.put("put /interface/nfc/pairing-mode", new ConfigEntry("/1024//13", null));
    entries.put("get /interface/authorized-host-protocol", new ConfigEntry("/1024//17", "Array<HostProtocol>"));
    entries.put("get /cloud/upload-period", new ConfigEntry("/1024//33", "integer_uint32"));
    // This key and 'post /group/{groupId}/password' further down both map to '/1025/{groupId}/2'
    // with no converter.
    entries.put("post /group/{groupId}/password-key", new ConfigEntry("/1025/{groupId}/2", null));
    entries.put("post /firmware/package", new ConfigEntry("/5//0", null));
    // Two placeholders: the device path gains a fourth segment holding '{groupId}' after the
    // resource, so both names must be substituted. The get entry for the same template further
    // down also maps here and names no converter.
    entries.put("put /bundle/{bundleId}/acl/{groupId}", new ConfigEntry("/1028/{bundleId}/0/{groupId}", null));
    entries.put("post /interface/logout", new ConfigEntry("/1024//1", null));
    entries.put("post /target/debug-access", new ConfigEntry("/1027//31", null));
    entries.put("get /variable/{variableId}/bundle/values", new ConfigEntry("/1029/{variableId}/7", "Bytes"));
    entries.put("get /interface/lock", new ConfigEntry("/1024//6", "InterfaceLock"));
    entries.put("get /group/{groupId}/alias", new ConfigEntry("/1025/{groupId}/5", "integer_uint16"));
    entries.put("put /interface/cloud/login", new ConfigEntry("/1024//28", null));
    entries.put("get /target/modbus/sub-protocol", new ConfigEntry("/1027//40", "Bytes"));
    entries.put("get /interface/mqtt/relay/password", new ConfigEntry("/1024//54", "string"));
    entries.put("get /firmware/state", new ConfigEntry("/5//3", "FirmwareState"));
    entries.put("get /interface/current-profile/id", new ConfigEntry("/1024//2", "integer_uint16"));
    // Three gets map to '/3//2' with converter 'string': this key,
    // '/interface/mqtt/relay/client-id' and '/device/serial-number', so all three resolve to the
    // same path.
    entries.put("get /interface/mqtt/relay/login", new ConfigEntry("/3//2", "string"));
    entries.put("post /target/com-stats", new ConfigEntry("/1027//11", null));
    entries.put("put /target/page-size", new ConfigEntry("/1027//10", null));
    entries.put("get /device/memory-free", new ConfigEntry("/3//10", "integer_uint32"));
    entries.put("put /variable/{variableId}/address", new ConfigEntry("/1029/{variableId}/0", null));
    entries.put("put /bundle/{bundleId}/data-log-period", new ConfigEntry("/1028/{bundleId}/2", null));
    entries.put("put /interface/cloud/service-name", new ConfigEntry("/1024//61", null));
    entries.put("put /acl/{objectId}/list", new ConfigEntry("/2/{objectId}/2", null));
    entries.put("get /target/adp/status", new ConfigEntry("/1027//36", "Bytes"));
    entries.put("put /acl/{objectId}/owner", new ConfigEntry("/2/{objectId}/3", null));
    entries.put("get /device/current-time", new ConfigEntry("/3//13", "string"));
    entries.put("get /device/serial-number", new ConfigEntry("/3//2", "string"));
    entries.put("get /scram/com-send-receive", new ConfigEntry("/1024//48", "Bytes"));
    entries.put("get /target/available-protocols", new ConfigEntry("/1027//20", "Array<TargetProtocol>"));
    entries.put("put /cloud/upload-period", new ConfigEntry("/1024//33", null));
    entries.put("post /data-log/flush", new ConfigEntry("/1031//4", null));
    entries.put("get /interface/multi-request", new ConfigEntry("/1024//89", "MultiResponse"));
    entries.put("get /data-log/run", new ConfigEntry("/1031//0", "Bytes"));
    entries.put("get /data-log/max-packet-count", new ConfigEntry("/1024//23", "integer_uint16"));
    entries.put("get /device/model-name", new ConfigEntry("/3//1", "string"));
    // Not every post is converter-free: this entry, 'post /target/transparent/send' and 'post
    // /firmware/crc-check' name 'Bytes', so a missing converter cannot be inferred from the method
    // alone.
    entries.put("post /single-packet/write", new ConfigEntry("/1024//80", "Bytes"));
    entries.put("put /group/{groupId}/name", new ConfigEntry("/1025/{groupId}/0", null));
    entries.put("get /group/{groupId}/scram-user-iteration", new ConfigEntry("/1025/{groupId}/7", "integer_uint32"));
    entries.put("get /secure-element/send", new ConfigEntry("/1024//71", "Bytes"));
    entries.put("get /target/modbus/read", new ConfigEntry("/1027//38", "Bytes"));
    entries.put("get /bundle/{bundleId}/data-log-period", new ConfigEntry("/1028/{bundleId}/2", "integer_uint32"));
    entries.put("get /target/register-access", new ConfigEntry("/1027//32", "Bytes"));
    entries.put("post /device/reboot", new ConfigEntry("/3//4", null));
    entries.put("put /variable/{variableId}/value", new ConfigEntry("/1029/{variableId}/4", null));
    entries.put("get /interface/available-host-protocols", new ConfigEntry("/1024//21", "Array<HostProtocol>"));
    entries.put("put /lora/ids", new ConfigEntry("/1024//90", null));
    entries.put("put /interface/mqtt/relay/port", new ConfigEntry("/1024//51", null));
    entries.put("put /interface/mqtt/relay/net-key", new ConfigEntry("/1024//55", null));
    entries.put("get /target/read-address", new ConfigEntry("/1027//33", "Bytes"));
    entries.put("put /lora/config", new ConfigEntry("/1024//91", null));
    entries.put("post /firmware/update", new ConfigEntry("/5//2", null));
    entries.put("get /variable/{variableId}/format", new ConfigEntry("/1029/{variableId}/1", "integer_uint8"));
    entries.put("get /interface/mqtt/relay/port", new ConfigEntry("/1024//51", "string"));
    entries.put("put /interface/network/infra-ip", new ConfigEntry("/1024//30", null));
    entries.put("get /interface/mqtt/relay/url", new ConfigEntry("/1024//50", "string"));
    entries.put("put /interface/config-format-version", new ConfigEntry("/1024//8", null));
    entries.put("post /target/reset", new ConfigEntry("/1027//5", null));
    entries.put("get /scram/login", new ConfigEntry("/1024//40", "ScramLoginResponseBody"));
    entries.put("get /group/{groupId}/session-lifetime", new ConfigEntry("/1025/{groupId}/4", "integer_uint16"));
    entries.put("get /lora/ids", new ConfigEntry("/1024//90", "Bytes"));
    entries.put("get /interface/current-group-id", new ConfigEntry("/1024//7", "integer_uint16"));
    entries.put("put /interface/network/infra-ip-mask", new ConfigEntry("/1024//32", null));
    entries.put("get /target/protocol", new ConfigEntry("/1027//1", "TargetProtocol"));
    entries.put("put /data-log/crypto-key", new ConfigEntry("/1031//3", null));
    entries.put("get /target/modbus/write", new ConfigEntry("/1027//37", null));
    entries.put("put /interface/cloud/connection-mode", new ConfigEntry("/1024//26", null));
    entries.put("post /data-log/run", new ConfigEntry("/1031//0", null));
    entries.put("get /interface/nfc/pairing-mode", new ConfigEntry("/1024//13", "NfcPairingMode"));
    entries.put("get /group/{groupId}/scram-user-salt", new ConfigEntry("/1025/{groupId}/16", "integer_uint32"));
    entries.put("get /target/debug-access", new ConfigEntry("/1027//31", "Bytes"));
    entries.put("post /device/reset-last-error-code", new ConfigEntry("/3//12", null));
    entries.put("put /interface/mqtt/relay/password", new ConfigEntry("/1024//54", null));
    entries.put("post /target/connect", new ConfigEntry("/1027//3", null));
    entries.put("get /group/{groupId}/name", new ConfigEntry("/1025/{groupId}/0", "string"));
    entries.put("post /target/register-access", new ConfigEntry("/1027//32", null));
    entries.put("post /interface/config-version", new ConfigEntry("/1024//10", null));
    entries.put("get /interface/cloud/service-name", new ConfigEntry("/1024//61", "string"));
    entries.put("post /variable/{variableId}/set-value", new ConfigEntry("/1029/{variableId}/5", null));
    entries.put("post /target/transparent/send", new ConfigEntry("/1027//34", "Bytes"));
    entries.put("put /interface/cloud/client-id", new ConfigEntry("/1024//27", null));
    entries.put("get /data-log/options", new ConfigEntry("/1031//2", "DataLogOption"));
    entries.put("put /interface/current-host-protocol", new ConfigEntry("/1024//3", null));
    entries.put("post /target/uart/settings", new ConfigEntry("/1027//21", null));
    entries.put("get /target/vcc", new ConfigEntry("/1027//7", "integer_uint16"));
    entries.put("get /acl/{objectId}/object-id", new ConfigEntry("/2/{objectId}/0", "integer_uint16"));
    entries.put("get /interface/cloud/login", new ConfigEntry("/1024//28", "string"));
    entries.put("put /data-log/options", new ConfigEntry("/1031//2", null));
    entries.put("post /group/{groupId}/password", new ConfigEntry("/1025/{groupId}/2", null));
    entries.put("put /group/{groupId}/alias", new ConfigEntry("/1025/{groupId}/5", null));
    entries.put("put /target/min-voltage", new ConfigEntry("/1027//8", null));
    entries.put("get /variable/{variableId}/number-of-elements", new ConfigEntry("/1029/{variableId}/2", "integer_uint8"));
    entries.put("get /single-packet-store/info", new ConfigEntry("/1024//81", "SinglePacketStoreInfo"));
    entries.put("post /device/last-error-code", new ConfigEntry("/3//11", null));
    entries.put("get /bundle/{bundleId}/acl/{groupId}", new ConfigEntry("/1028/{bundleId}/0/{groupId}", null));
    entries.put("get /data-log/dequeue-packet", new ConfigEntry("/1031//11", "SinglePacket"));
    entries.put("get /interface/cloud/connection-mode", new ConfigEntry("/1024//26", "CloudConnectionMode"));
    entries.put("get /target/transparent/send-receive", new ConfigEntry("/1027//34", "Bytes"));
    entries.put("post /device/factory-reset", new ConfigEntry("/3//5", null));
    entries.put("post /interface/login", new ConfigEntry("/1024//0", null));
    entries.put("put /variable/{variableId}/number-of-elements", new ConfigEntry("/1029/{variableId}/2", null));
    entries.put("put /interface/power-optimisation-level", new ConfigEntry("/1024//14", null));
    entries.put("get /target/max-voltage", new ConfigEntry("/1027//9", "integer_uint16"));
    entries.put("put /interface/network-mode", new ConfigEntry("/1024//15", null));
    entries.put("post /target/modbus/sub-protocol", new ConfigEntry("/1027//40", null));
    // Address fields use suffixed ids such as 'string_ipv4' here, 'string_ipv4mask' and
    // 'string_macaddress', while other text fields use plain 'string'.
    entries.put("get /interface/network/gateway-ip", new ConfigEntry("/1024//31", "string_ipv4"));
    entries.put("get /target/com-stats", new ConfigEntry("/1027//11", "TargetComStats"));
    entries.put("put /interface/host-inactivity-period", new ConfigEntry("/1024//34", null));
    entries.put("put /interface/config-version", new ConfigEntry("/1024//10", null));
    entries.put("put /interface/cloud/password", new ConfigEntry("/1024//29", null));
    entries.put("get /interface/wifi/ssid", new ConfigEntry("/1024//25", "string"));
    entries.put("get /scram/login-proof", new ConfigEntry("/1024//41", "Bytes"));
    // Likewise not every get names a converter: this key, 'get /target/modbus/write' and 'get
    // /bundle/{bundleId}/acl/{groupId}' carry null.
    entries.put("get /scram/scram/hash-it", new ConfigEntry("/1024//42", null));
    entries.put("get /interface/public-password", new ConfigEntry("/1024//60", "string"));
    entries.put("put /variable/{variableId}/format", new ConfigEntry("/1029/{variableId}/1", null));
    entries.put("get /interface/rand", new ConfigEntry("/1024//49", "Bytes"));
    entries.put("post /firmware/crc-check", new ConfigEntry("/5//6", "Bytes"));
    entries.put("get /interface/current-host-protocol", new ConfigEntry("/1024//3", "HostProtocol"));
    entries.put("get /interface/universal-link", new ConfigEntry("/1024//19", "string"));
    entries.put("put /group/{groupId}/scram-user-iteration", new ConfigEntry("/1025/{groupId}/7", null));
    entries.put("get /interface/cloud-gateway-url", new ConfigEntry("/1024//12", "string"));
    entries.put("get /device/firmware-version", new ConfigEntry("/3//3", "string"));
    entries.put("put /interface/app-path", new ConfigEntry("/1024//11", null));
    entries.put("get /interface/cloud/client-id", new ConfigEntry("/1024//27", "string"));
    entries.put("put /secure-element/config", new ConfigEntry("/1024//70", null));
    entries.put("get /variable/{variableId}/value", new ConfigEntry("/1029/{variableId}/4", "Bytes"));
    entries.put("get /firmware/update-result", new ConfigEntry("/5//5", "FirmwareUpdateResult"));
    entries.put("get /interface/config-version", new ConfigEntry("/1024//10", "TapVersion"));
    entries.put("get /interface/wifi/hostname", new ConfigEntry("/1024//35", "string"));
    entries.put("put /interface/application-parameters", new ConfigEntry("/1024//36", null));
    entries.put("get /variable/{variableId}/bundle/id", new ConfigEntry("/1029/{variableId}/6", "integer_uint16"));
    entries.put("put /interface/app-name", new ConfigEntry("/1024//9", null));
    entries.put("get /interface/mqtt/relay/net-key", new ConfigEntry("/1024//55", "string"));
    entries.put("put /interface/universal-link", new ConfigEntry("/1024//19", null));
    entries.put("get /lora/config", new ConfigEntry("/1024//91", "LoraConfig"));
    entries.put("get /interface/network/infra-ip-mask", new ConfigEntry("/1024//32", "string_ipv4mask"));
    entries.put("put /device/current-time", new ConfigEntry("/3//13", null));
    entries.put("get /interface/wep-key", new ConfigEntry("/1024//16", "string"));
    entries.put("post /single-packet/bspe", new ConfigEntry("/1024//83", null));
    entries.put("post /interface/login-uid", new ConfigEntry("/1024//5", null));
    entries.put("get /target/page-size", new ConfigEntry("/1027//10", "integer_uint32"));
    entries.put("post /single-packet/part", new ConfigEntry("/1024//82", null));
    entries.put("put /target/uart/settings", new ConfigEntry("/1027//21", null));
    entries.put("get /acl/{objectId}/instance-id", new ConfigEntry("/2/{objectId}/1", "integer_uint16"));
    entries.put("post /target/disconnect", new ConfigEntry("/1027//4", null));
    entries.put("put /interface/mqtt/relay/url", new ConfigEntry("/1024//50", null));
    entries.put("get /acl/{objectId}/owner", new ConfigEntry("/2/{objectId}/3", "integer_uint16"));
    entries.put("get /interface/config-format-version", new ConfigEntry("/1024//8", "integer_uint16"));
    entries.put("post /target/reset-keep", new ConfigEntry("/1027//30", null));
    entries.put("get /device/available-power-source", new ConfigEntry("/3//6", "AvailablePowerSource"));
    entries.put("get /interface/ble/address", new ConfigEntry("/1024//22", "string_macaddress"));
    entries.put("post /data-log/stop", new ConfigEntry("/1031//1", null));
    entries.put("get /interface/cloud/password", new ConfigEntry("/1024//29", "string"));
    entries.put("get /target/transparent/read-bytes", new ConfigEntry("/1027//35", "Bytes"));
    entries.put("post /target/protocol", new ConfigEntry("/1027//1", null));
    entries.put("get /device/power-source-voltage", new ConfigEntry("/3//7", "integer_uint32"));
    entries.put("get /variable/{variableId}/current-access", new ConfigEntry("/1029/{variableId}/3", "ReadWriteRights"));
    entries.put("post /target/read-address", new ConfigEntry("/1027//33", null));
    entries.put("put /group/{groupId}/scram-user-salt", new ConfigEntry("/1025/{groupId}/16", null));
    entries.put("put /interface/network/gateway-ip", new ConfigEntry("/1024//31", null));
    entries.put("get /acl/{objectId}/list", new ConfigEntry("/2/{objectId}/2", "AclEntries"));
    entries.put("get /interface/host-inactivity-period", new ConfigEntry("/1024//34", "integer_uint16"));
    entries.put("get /interface/network/infra-ip", new ConfigEntry("/1024//30", "string_ipv4"));
    entries.put("get /target/min-voltage", new ConfigEntry("/1027//8", "integer_uint16"));
    entries.put("get /interface/power-optimisation-level", new ConfigEntry("/1024//14", "LowPowerOptimisationLevel"));
    entries.put("post /target/adp/action", new ConfigEntry("/1027//39", null));
    // Last put of the static block. Class initialization finishes only after it runs, so no call
    // to getPathConfig sees a table partly filled by this block.
    entries.put("put /interface/authorized-host-protocol", new ConfigEntry("/1024//17", null));
  }

  /**
   * Returns the matching entry or null. With a method whose toString is 'PUT' and path
   * '/target/page-size', the key becomes 'put /target/page-size' and yields '/1027//10' with a
   * null converter. Only 'get', 'put' and 'post' keys exist, so any other method returns null. A
   * null method throws NullPointerException at toString, while a null path forms a key ending in
   * 'null' and returns null.
   */
  public static ConfigEntry getPathConfig(MethodType method, String path) {
    // The path is not trimmed or normalised: a trailing slash, a query string or a concrete id in
    // place of a placeholder all miss and return null.
    return entries.get(method.toString().toLowerCase() + " " + path);
  }
}
