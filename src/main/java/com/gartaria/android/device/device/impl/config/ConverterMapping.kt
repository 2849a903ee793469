/*
 * Resolves type identifier strings, such as "integer_uint16" or "Array<TargetProtocol>", to the
 * BodyConverter registered for them in one process-wide table. Use get when a missing identifier
 * is acceptable, since it returns null. Use require when the identifier must exist, since it
 * throws IllegalArgumentException. Both read the same public mutable entries map, so any code that
 * adds, replaces or removes an entry changes what every later lookup returns.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.communication.client.impl.converter.body.EnumListConverter
import com.gartaria.android.communication.client.impl.converter.body.FloatConverter
import com.gartaria.android.communication.client.impl.converter.body.Ipv4Converter
import com.gartaria.android.communication.client.impl.converter.body.MacAddressConverter
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter
import com.gartaria.android.communication.client.impl.converter.body.StringConverter
import com.gartaria.android.communication.client.impl.converter.body.StringVersionConverter
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.converter.AclEntriesConverter
import com.gartaria.android.device.device.impl.converter.AvailableFunctionConverter
import com.gartaria.android.device.device.impl.converter.AvailablePowerSourceConverter
import com.gartaria.android.device.device.impl.converter.CloudConnectionModeConverter
import com.gartaria.android.device.device.impl.converter.CrcCheckBodyConverter
import com.gartaria.android.device.device.impl.converter.DataLogOptionConverter
import com.gartaria.android.device.device.impl.converter.FirmwareStateConverter
import com.gartaria.android.device.device.impl.converter.FirmwareUpdateResultConverter
import com.gartaria.android.device.device.impl.converter.HostProtocolConverter
import com.gartaria.android.device.device.impl.converter.InterfaceLockConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialHashedConverter
import com.gartaria.android.device.device.impl.converter.LoraConfigConverter
import com.gartaria.android.device.device.impl.converter.LowPowerOptimisationLevelConverter
import com.gartaria.android.device.device.impl.converter.MemoryInfoConverter
import com.gartaria.android.device.device.impl.converter.MemoryWriteInfoConverter
import com.gartaria.android.device.device.impl.converter.ModbusOptionsConverter
import com.gartaria.android.device.device.impl.converter.ModbusWriteOptionsConverter
import com.gartaria.android.device.device.impl.converter.MultiRequestConverter
import com.gartaria.android.device.device.impl.converter.MultiResponseConverter
import com.gartaria.android.device.device.impl.converter.NetworkModeConverter
import com.gartaria.android.device.device.impl.converter.NfcPairingModeConverter
import com.gartaria.android.device.device.impl.converter.ReadWriteRightsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginParamsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginResponseBodyConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketPartConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketStoreInfoConverter
import com.gartaria.android.device.device.impl.converter.TapVersionConverter
import com.gartaria.android.device.device.impl.converter.TargetComStatsConverter
import com.gartaria.android.device.device.impl.converter.TargetCoreTypeConverter
import com.gartaria.android.device.device.impl.converter.TargetProtocolConverter
import com.gartaria.android.device.device.impl.extraconverter.ReversedUartSettingsConverter
import com.gartaria.android.device.device.impl.model.HostProtocol
import com.gartaria.android.device.device.impl.model.TargetProtocol

/**
 * As a Kotlin object there is a single instance, and the map below is built when the object is
 * first accessed rather than at app start.
 */
object ConverterMapping {
  
  /**
   * Keys are matched exactly and case-sensitively, and hashMapOf keeps only the last pair if a key
   * repeats. Several identifiers share one factory call. For example, integer, integer_int8,
   * integer_int16 and integer_int32 all take SignedIntegerConverter.instance(), and string_ipv4
   * and string_ipv4mask both take Ipv4Converter.instance(). The enum arrays are cast to
   * Array<RawValuable>. JVM arrays are covariant, so this succeeds only if HostProtocol and
   * TargetProtocol implement RawValuable, and otherwise the object fails to initialize. HashMap
   * has no locking, so edits made alongside lookups need outside coordination.
   */
  var entries: MutableMap<String, BodyConverter<*>> = hashMapOf<String, BodyConverter<*>>(
            "HostProtocol" to HostProtocolConverter.instance(),
            "MultiResponse" to MultiResponseConverter.instance(),
            "TargetProtocol" to TargetProtocolConverter.instance(),
            "UartSettings" to ReversedUartSettingsConverter(),
            "Array<HostProtocol>" to EnumListConverter(2, HostProtocol.values() as Array<RawValuable>),
            "integer" to SignedIntegerConverter.instance(),
            "integer_uint8" to UnsignedIntegerConverter.instance(),
            "float" to FloatConverter.instance(),
            "NfcPairingMode" to NfcPairingModeConverter.instance(),
            "ScramLoginParams" to ScramLoginParamsConverter.instance(),
            "ModbusWriteOptions" to ModbusWriteOptionsConverter.instance(),
            "ReadWriteRights" to ReadWriteRightsConverter.instance(),
            "SinglePacketStoreInfo" to SinglePacketStoreInfoConverter.instance(),
            "CrcCheckBody" to CrcCheckBodyConverter.instance(),
            "string_ipv4" to Ipv4Converter.instance(),
            "LowPowerOptimisationLevel" to LowPowerOptimisationLevelConverter.instance(),
            "string_macaddress" to MacAddressConverter.instance(),
            "string_version" to StringVersionConverter.instance(),
            "SinglePacketPart" to SinglePacketPartConverter.instance(),
            "AclEntries" to AclEntriesConverter.instance(),
            "CloudConnectionMode" to CloudConnectionModeConverter.instance(),
            "integer_uint32" to UnsignedIntegerConverter.instance(),
            "integer_int16" to SignedIntegerConverter.instance(),
            "InterfaceLock" to InterfaceLockConverter.instance(),
            "LoginCredential" to LoginCredentialConverter.instance(),
            "integer_int8" to SignedIntegerConverter.instance(),
            "string_ipv4mask" to Ipv4Converter.instance(),
            "integer_uint16" to UnsignedIntegerConverter.instance(),
            "TargetCoreType" to TargetCoreTypeConverter.instance(),
            "string" to StringConverter.instance(),
            "SinglePacket" to SinglePacketConverter.instance(),
            "FirmwareUpdateResult" to FirmwareUpdateResultConverter.instance(),
            "LoraConfig" to LoraConfigConverter.instance(),
            "LoginCredentialHashed" to LoginCredentialHashedConverter.instance(),
            "FirmwareState" to FirmwareStateConverter.instance(),
            "AvailablePowerSource" to AvailablePowerSourceConverter.instance(),
            "AvailableFunction" to AvailableFunctionConverter.instance(),
            "MultiRequest" to MultiRequestConverter.instance(),
            "integer_int32" to SignedIntegerConverter.instance(),
            "NetworkMode" to NetworkModeConverter.instance(),
            "TapVersion" to TapVersionConverter.instance(),
            "Array<TargetProtocol>" to EnumListConverter(1, TargetProtocol.values() as Array<RawValuable>),
            "ModbusOptions" to ModbusOptionsConverter.instance(),
            "MemoryInfo" to MemoryInfoConverter.instance(),
            "MemoryWriteInfo" to MemoryWriteInfoConverter.instance(),
            "DataLogOption" to DataLogOptionConverter.instance(),
            "ScramLoginResponseBody" to ScramLoginResponseBodyConverter.instance(),
            "TargetComStats" to TargetComStatsConverter.instance(),
            )



  /**
   * The operator form allows ConverterMapping["string"]. T is erased, so this cast never fails
   * here. For example, get<String>("integer") returns the signed integer converter typed as
   * BodyConverter<String>, and the mismatch can surface only later as a ClassCastException where a
   * converted value is used as a String. An unknown identifier yields null, not an exception.
   */
  operator fun <T> get(responseConverterId: String): BodyConverter<T>? {
    return entries[responseConverterId] as BodyConverter<T>?
  }

  /**
   * This is the same lookup as get, for identifiers that must exist. For example,
   * require<Any>("integer_uint64") throws IllegalArgumentException with the identifier in its
   * message, because only the 8, 16 and 32-bit unsigned keys are registered. The same unchecked
   * cast to T applies.
   */
  fun <T> require(responseConverterId: String): BodyConverter<T> {
    return get(responseConverterId) ?: throw IllegalArgumentException("Converter with identifier ${responseConverterId} does not exist")
  }

}
